/*
 * Fixes BaseResponse's type parameter to CreatePayOrder and adds no members.
 */
package tech.syledex.etravel.dto;

public class CreatePayOrderResponse extends BaseResponse<CreatePayOrder> {
}
