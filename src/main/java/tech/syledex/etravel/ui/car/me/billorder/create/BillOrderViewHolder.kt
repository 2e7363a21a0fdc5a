/*
 * Binds one order row: the name of order.gainbranch, the start date, a status label, and a money
 * field chosen from the order's orderState code.
 */
package tech.syledex.etravel.ui.car.me.billorder.create

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.ui.BaseListViewHolder

class BillOrderViewHolder(parent: ViewGroup) : BaseListViewHolder<Order>(parent, R.layout
        .item_bill_order) {

    override fun bind(order: Order) {
        itemView.findViewById<TextView>(R.id.tv_addr).text = order.gainbranch.name
        itemView.findViewById<TextView>(R.id.tv_time).text = order.startDate

        // States 0 to 2 (reserved, car taken, timed out) put 订单未完成 (order not completed) in the
        // money field, while 3 to 5 (returned, ended, cancelled) show order.cost. Any other code
        // sets neither field.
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
                // The cost is shown with toString and no currency or number formatting, so the
                // text follows the default string form of the cost type.
                itemView.findViewById<TextView>(R.id.tv_money).text = order.cost.toString()
            }
            "4" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已结束"
                itemView.findViewById<TextView>(R.id.tv_money).text = order.cost.toString()
            }
            "5" -> {
                itemView.findViewById<TextView>(R.id.tv_order_status).text = "已取消"
                itemView.findViewById<TextView>(R.id.tv_money).text = order.cost.toString()
            }
        }
    }
}
