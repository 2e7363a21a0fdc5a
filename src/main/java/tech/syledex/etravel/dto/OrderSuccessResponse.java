/*
 * Fixes BaseResponse's type parameter to OrderSuccess and adds no members.
 */
package tech.syledex.etravel.dto;

public class OrderSuccessResponse extends BaseResponse<OrderSuccess> {
}
