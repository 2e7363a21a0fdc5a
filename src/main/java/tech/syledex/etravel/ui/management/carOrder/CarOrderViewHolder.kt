/*
 * Binds one Order to a list row by filling in the order number, the customer name, the end date
 * and a status label chosen from the string code in orderState.
 */
package tech.syledex.etravel.ui.management.carOrder

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.ui.BaseListViewHolder

class CarOrderViewHolder(parent: ViewGroup) : BaseListViewHolder<Order>(parent, R.layout.item_management_car_order) {
    override fun bind(t: Order) {

        itemView.findViewById<TextView>(R.id.tv_order_id).text = t.oid
        itemView.findViewById<TextView>(R.id.tv_name).text = t.customerid.name
        itemView.findViewById<TextView>(R.id.tv_end_time).text = t.endDate

        // Codes "0" to "5" map to reserved, picked up, timed out, returned, ended and cancelled.
        // Any other code leaves the label as it was, so a recycled row keeps whatever status text
        // it already showed.
        when (t.orderState) {
            "0" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已预约"
            "1" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已取车"
            "2" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已超时"
            "3" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已还车"
            "4" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已结束"
            "5" ->itemView.findViewById<TextView>(R.id.tv_car_order_status).text = "已取消"
        }

    }
}
