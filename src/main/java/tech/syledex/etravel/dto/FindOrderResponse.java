/*
 * Fixes BaseResponse's type parameter to FindOrder and adds no members.
 */
package tech.syledex.etravel.dto;

public class FindOrderResponse extends BaseResponse<FindOrder> {
}
