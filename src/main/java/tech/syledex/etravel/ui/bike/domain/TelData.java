/*
 * Response type whose payload is a Tel; it declares nothing itself.
 */
package tech.syledex.etravel.ui.bike.domain;

import tech.syledex.etravel.dto.BaseResponse;

public class TelData extends BaseResponse<Tel> {



}
