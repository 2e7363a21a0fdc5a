package tech.syledex.etravel.ui.bike.citypicker.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** A one-pixel grey line under every row. */
class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#e5e5e5") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val bottom = parent.getChildAt(i).bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), bottom, (parent.width - parent.paddingRight).toFloat(), bottom + 1, paint)
        }
    }
}
