/*
 * Response type whose payload is OrderBodyData; it adds no members.
 */
package tech.syledex.etravel.ui.bike.domain.result;

import tech.syledex.etravel.dto.BaseResponse;
import tech.syledex.etravel.ui.bike.domain.OrderBodyData;

public class OrderResult extends BaseResponse<OrderBodyData> {


}
