/*
 * Fixes BaseResponse's type parameter to BodyList<Discounts> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Discounts;

public class DiscountsResponse extends BaseResponse<BodyList<Discounts>> {
}
