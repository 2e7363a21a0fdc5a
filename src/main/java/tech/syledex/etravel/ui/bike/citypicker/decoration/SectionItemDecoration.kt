package tech.syledex.etravel.ui.bike.citypicker.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import tech.syledex.etravel.ui.bike.citypicker.CityListAdapter
import tech.syledex.etravel.ui.bike.citypicker.bean.City

/** Draws a letter header above the first city of each section of the shared list. */
class SectionItemDecoration(context: Context, private val list: List<City>) : RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    private val headerHeight = (28 * density).toInt()
    private val background = Paint().apply { color = Color.parseColor("#f4f4f4") }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    private fun startsSection(position: Int) = position in list.indices &&
            (position == 0 || CityListAdapter.sectionOf(list[position]) != CityListAdapter.sectionOf(list[position - 1]))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (startsSection(parent.getChildAdapterPosition(view))) outRect.top = headerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!startsSection(position)) continue
            val bottom = child.top.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), bottom - headerHeight, (parent.width - parent.paddingRight).toFloat(), bottom, background)
            c.drawText(CityListAdapter.sectionOf(list[position]), parent.paddingLeft + 16 * density,
                    bottom - headerHeight / 2f - (text.ascent() + text.descent()) / 2, text)
        }
    }
}
