/*
 * Fixes BaseResponse's type parameter to BodyList<Asserts> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Asserts;

public class AssertsListResponse extends BaseResponse<BodyList<Asserts>> {
}
