/*
 * Shows a throwable's message as a toast, or an empty toast when the message is null.
 */
package tech.syledex.etravel.ui.management.asserts

import io.reactivex.functions.Consumer
import tech.syledex.etravel.util.ToastUtil

object LoadDataErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        ToastUtil.toast(t.message ?: "")
    }
}
