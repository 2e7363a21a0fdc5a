/*
 * Fixes BaseResponse's type parameter to BodyList<AssertsCategory> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.AssertsCategory;

public class AssertsCategoryListResponse extends BaseResponse<BodyList<AssertsCategory>> {
}
