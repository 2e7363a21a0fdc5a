/*
 * Fills one discount row. It shows the amount with one decimal and a currency suffix, the name,
 * and a label chosen by type. It computes an expiry date from createDate plus indate days and
 * shows or hides the checkbox according to haveSelect. The adapter calls updateSelect after bind
 * to set the check state.
 */
package tech.syledex.etravel.ui.car.me.discount

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discount
import tech.syledex.etravel.ui.BaseListViewHolder

class MyDiscountViewHolder(parent: ViewGroup, private var haveSelect: Boolean) : BaseListViewHolder<Discount>(parent, R.layout.item_discount) {
    @SuppressLint("SetTextI18n")
    override fun bind(t: Discount) {
        itemView.findViewById<TextView>(R.id.tv_money).text =
            String.format("%.1f", (t.discounts.money?.toDouble() ?: 0f)) + "元"
        itemView.findViewById<TextView>(R.id.tv_name).text = t.discounts.name.toString()
        itemView.findViewById<TextView>(R.id.tv_type).text =
            if (t.discounts.type == "2") "固定金额" else "满减"
        try {
            // createDate must match yyyy-MM-dd HH:mm:ss exactly, or parsing throws.
            val time = LocalDateTime.parse(
                t.createDate,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            )
            // With indate 30, the expiry is 30 days after creation, and only the date part is
            // shown.
            val late = time.plusDays(t.discounts.indate.toLong())
            itemView.findViewById<TextView>(R.id.tv_time)
                .run {
                    text =
                        "有效期至：" + late.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                }
        } catch (e: Exception) {
            // Any parse failure, including a null createDate, lands here. The time text is blanked
            // so a recycled row cannot keep another discount's date.
            e.printStackTrace()
            itemView.findViewById<TextView>(R.id.tv_time)
                .run {
                    text = ""
                }
        }
        // The checkbox is shown or hidden on every bind, because rows are recycled between
        // holders.
        if (haveSelect) {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
        } else {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE
        }

    }

    fun updateSelect(selected: Boolean) {
        val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
        // Only the checked state is set here. Taps are handled by the item view's listener in the
        // adapter.
        checkbox.isChecked = selected
    }
}
