/*
 * Inflates one item_order row and fills it from an Order: branch name, start date, a status label
 * chosen by orderState and a money text. States "0" to "2" share one unfinished-order text, while
 * "3" to "5" show the cost with one decimal.
 */
package tech.syledex.etravel.ui.car.order

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order

/**
 * Views are looked up with findViewById on every bind rather than cached in fields.
 */
class OrderListViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)) {

    @SuppressLint("SetTextI18n")
    fun bind(order: Order) {
        itemView.findViewById<TextView>(R.id.tv_addr).text = order.gainbranch.name
        // Status and money texts are set only for orderState "0" to "5"; any other value matches
        // no branch, so a recycled row keeps the previous order's texts.
        itemView.findViewById<TextView>(R.id.tv_time).text = order.startDate
        /**
         *   0 ： 已预约,
         *   1 ： 已取车,
         *   2 ： 已超时,
         *   3 ： 已还车,
         *   4 ： 已结束,
         *   5 ： 已取消
         */
        when (order.orderState) {
            "0" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已预约"
                itemView.findViewById<TextView>(R.id.tv_money).text = "订单未完成"
            }
            "1" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已取车"
                itemView.findViewById<TextView>(R.id.tv_money).text = "订单未完成"
            }
            "2" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已超时"
                itemView.findViewById<TextView>(R.id.tv_money).text = "订单未完成"
            }
            "3" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已还车"
                // A null cost shows as 0.0, and 7.25 shows as 7.3; the format uses the default
                // locale, so the decimal mark can be a comma.
                itemView.findViewById<TextView>(R.id.tv_money).text = "${String.format("%.1f", order.cost ?: 0f)}元"
            }
            "4" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已结束"
                itemView.findViewById<TextView>(R.id.tv_money).text = "${String.format("%.1f", order.cost ?: 0f)}元"
            }
            "5" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已取消"
                itemView.findViewById<TextView>(R.id.tv_money).text = "${String.format("%.1f", order.cost ?: 0f)}元"
            }
        }
    }
}
