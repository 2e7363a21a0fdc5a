/*
 * Turns server replies into Rx errors and routes them: checkResponse passes a MsgResponse through
 * or throws, and ProcessErrorConsumer handles the logout error before passing every error on.
 */
package tech.syledex.etravel.util

import com.blankj.utilcode.util.Utils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import tech.syledex.etravel.ETravelApplication
import tech.syledex.etravel.dto.MsgResponse

object RxUtils {
    fun <T : MsgResponse> checkResponse(): Function<T, T> = Function {
        // Code "401" is checked first, so it becomes a LogoutError rather than a plain failure.
        if (it.errorCode == "401") {
            throw Throwables.LogoutError()
        } else if (!it.isSuccess || it.errorCode != "0") {
            throw RuntimeException(it.msg)
        }
        it
    }

    abstract class ProcessErrorConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            if (t is Throwables.LogoutError) {
                val application = Utils.getApp()
                if (application is ETravelApplication) {
                    application.onOauth401()
                }
            }
            onError(t)
        }

        abstract fun onError(t: Throwable)
    }
}
