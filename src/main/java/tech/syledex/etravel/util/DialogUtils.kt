package tech.syledex.etravel.util

import android.app.Activity
import android.app.Dialog
import tech.syledex.etravel.R

/** Builds (without showing) the loading dialog the screens show and dismiss around requests. */
object DialogUtils {

    @JvmStatic
    @JvmOverloads
    fun showLoadingDialog(activity: Activity?, cancelable: Boolean = true): Dialog {
        val dialog = Dialog(activity!!, R.style.MyDialog)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
