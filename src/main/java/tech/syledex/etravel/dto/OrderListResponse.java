/*
 * Fixes BaseResponse's type parameter to BodyList<Order> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Order;

public class OrderListResponse extends BaseResponse<BodyList<Order>> {
}
