/*
 * Deserializes the category-list reply into an AssertsCategoryListResponse with the shared Gson
 * instance, before loadData applies RxUtils.checkResponse and reads body.list.
 */
package tech.syledex.etravel.ui.management.asserts

import io.reactivex.functions.Function
import tech.syledex.etravel.dto.AssertsCategoryListResponse
import tech.syledex.etravel.util.GsonUtils

object LoadDataMapper : Function<String, AssertsCategoryListResponse> {
    override fun apply(t: String): AssertsCategoryListResponse {
        return GsonUtils.getInstance().fromJson(t, AssertsCategoryListResponse::class.java)
    }

}
