/*
 * Response type whose payload is a UserDate; it declares no members itself.
 */
package tech.syledex.etravel.ui.bike.domain;

import tech.syledex.etravel.dto.BaseResponse;

public class UserResult extends BaseResponse<UserDate> {



}
