/*
 * Fills one discount row with its points cost plus 积分, its money value to one decimal plus 元, its
 * name and a type label.
 */
package tech.syledex.etravel.ui.car.money.getDiscount

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discounts
import tech.syledex.etravel.ui.BaseListViewHolder

class GetDiscountViewType(parent: ViewGroup) : BaseListViewHolder<Discounts>(parent, R.layout.item_get_discount) {
    @SuppressLint("SetTextI18n")
    override fun bind(t: Discounts) {
        itemView.findViewById<TextView>(R.id.tv_time).text = t.creditexchange?.toString() + "积分"
        // A null money falls back to 0 and shows "0.0元", and a value of 12.5 shows "12.5元".
        itemView.findViewById<TextView>(R.id.tv_money).text = String.format("%.1f", t.money?.toDouble()
                ?: 0f) + "元"
        itemView.findViewById<TextView>(R.id.tv_name).text = t.name.toString()
        // Only the string "2" gives the fixed-amount label. Any other value, null included, is
        // shown as 满减.
        itemView.findViewById<TextView>(R.id.tv_type).text = when (t.type) {
            "2" -> {
                "固定金额"
            }
            else -> {
                "满减"
            }
        }
    }
}
