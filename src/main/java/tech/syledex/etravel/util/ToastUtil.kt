/*
 * Shows short centred toasts, white on black, by restyling the library's shared default maker
 * before each call.
 */
package tech.syledex.etravel.util

import android.graphics.Color
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils

object ToastUtil {

    fun toast(msg: String) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.getDefaultMaker().setBgColor(Color.BLACK)
        ToastUtils.getDefaultMaker().setTextColor(Color.WHITE)
        ToastUtils.showShort(msg)
    }

}
