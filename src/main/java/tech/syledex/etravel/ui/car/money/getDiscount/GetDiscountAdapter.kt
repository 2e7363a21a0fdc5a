/*
 * Lists Discounts rows and turns a tap on a row's exchange button into an OnItemClick callback
 * carrying that row's discount and the quantity typed in its edt_number field. Row views come from
 * GetDiscountViewType, and the listener is attached on each bind.
 */
package tech.syledex.etravel.ui.car.money.getDiscount

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.StringUtils

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Discounts
import tech.syledex.etravel.ui.BaseListAdapter

class GetDiscountAdapter(var click: OnItemClick) : BaseListAdapter<Discounts, GetDiscountViewType>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GetDiscountViewType {
        return GetDiscountViewType(parent)
    }

    override fun onBindViewHolder(holder: GetDiscountViewType, position: Int) {
        super.onBindViewHolder(holder, position)
        list?.get(position)?.let { discounts ->
            holder.itemView.findViewById<Button>(R.id.btn_exchange).setOnClickListener {
                val editText = holder.itemView.findViewById<EditText>(R.id.edt_number)
                val number = editText.text?.toString()
                // Null, empty or whitespace-only input returns without calling back, so the
                // listener only ever gets non-blank text and the !! below cannot fail.
                if (StringUtils.isTrimEmpty(number)) {
                    return@setOnClickListener
                }
                click.onExchangeClick(discounts, number!!)
            }
        }
    }

    interface OnItemClick {
        fun onExchangeClick(discounts: Discounts, number: String)
    }
}
