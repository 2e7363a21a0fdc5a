/*
 * Fixes BaseResponse's type parameter to BodyList<Setmeal> and adds no members.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Setmeal;

public class MealListResponse extends BaseResponse<BodyList<Setmeal>> {
}
