/*
 * Parses the raw reply string into a MsgResponse with the shared Gson instance;
 * AssertsFragment.doEnd uses it as its map step.
 */
package tech.syledex.etravel.ui.management.asserts

import io.reactivex.functions.Function
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.util.GsonUtils

object DoEndMapper: Function<String, MsgResponse> {
    override fun apply(t: String): MsgResponse {
        return GsonUtils.getInstance().fromJson(t, MsgResponse::class.java)
    }

}
