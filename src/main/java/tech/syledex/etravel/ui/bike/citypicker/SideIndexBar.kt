package tech.syledex.etravel.ui.bike.citypicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/** Vertical # A-Z index; touching or sliding over a letter reports it and shows it in the overlay. */
class SideIndexBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnIndexTouchedChangedListener {
        fun onIndexChanged(index: String?, position: Int)
    }

    private val indexes = listOf("#") + ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private var overlay: TextView? = null
    private var listener: OnIndexTouchedChangedListener? = null
    private var current = -1

    fun setOverlayTextView(view: TextView?) {
        overlay = view
    }

    fun setOnIndexChangedListener(listener: OnIndexTouchedChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val cell = height.toFloat() / indexes.size
        val offset = (paint.ascent() + paint.descent()) / 2
        indexes.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, cell * i + cell / 2 - offset, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val i = (event.y / height * indexes.size).toInt().coerceIn(0, indexes.size - 1)
                if (i != current) {
                    current = i
                    overlay?.text = indexes[i]
                    overlay?.visibility = VISIBLE
                    listener?.onIndexChanged(indexes[i], i)
                }
            }
            else -> {
                current = -1
                overlay?.visibility = GONE
            }
        }
        return true
    }
}
