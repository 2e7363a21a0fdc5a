package tech.syledex.etravel.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import tech.syledex.etravel.R

/** A full-width dialog pinned to the bottom of the screen; by default the take-photo / album chooser. */
class BottomDialogView(context: Context, themeResId: Int, layoutRes: Int) : Dialog(context, themeResId) {

    constructor(context: Context) : this(context, R.style.MyDialog, R.layout.dialog_bottom_photo)

    init {
        setContentView(layoutRes)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
