/*
 * Fixes BaseResponse's type parameter to BodyList<Discount> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Discount;

public class DiscountResponse extends BaseResponse<BodyList<Discount>> {

}
