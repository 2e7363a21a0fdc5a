/*
 * Fixes BaseResponse's type parameter to OrderDetail and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.OrderDetail;

public class OrderDetailResponse extends BaseResponse<OrderDetail> {


}
