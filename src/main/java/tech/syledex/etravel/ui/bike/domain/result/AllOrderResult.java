/*
 * Response type whose payload is AllOrderData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.AllOrderData;

public class AllOrderResult extends BaseResponse<AllOrderData> {


}
