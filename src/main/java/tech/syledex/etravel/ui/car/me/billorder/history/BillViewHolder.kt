/*
 * Inflates one item_bill row and fills its time, amount and recipient text from a Bill.
 */
package tech.syledex.etravel.ui.car.me.billorder.history

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.data.Bill

class BillViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bill, parent, false)) {

    @SuppressLint("SetTextI18n")
    fun bind(bill: Bill) {

        itemView.findViewById<TextView>(R.id.tv_time).text = bill.createDate

        //保存1位小数
        val money = String.format("%.1f", bill.comMon)
        // The amount keeps one decimal place and gets a 元 suffix, so 12.34 becomes "12.3元". The
        // decimal separator follows the default locale.
        itemView.findViewById<TextView>(R.id.tv_money).text = "$money" + "元"

        itemView.findViewById<TextView>(R.id.tv_name).text = bill.recipients
    }
}
