/*
 * Lists orders in a RecyclerView: each row is an OrderListViewHolder bound to one order, and a tap
 * clears shared Constants flags, stores the tapped order there and opens the order detail screen.
 */
package tech.syledex.etravel.ui.car.order

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import tech.syledex.etravel.data.Order
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Constants

class OrderListAdapter : RecyclerView.Adapter<OrderListViewHolder>() {

    var list: List<Order>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderListViewHolder {
        return OrderListViewHolder(parent)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows until one is assigned.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: OrderListViewHolder, position: Int) {
        val order = list?.get(position) ?: return
        holder.bind(order)
        holder.itemView.setOnClickListener {
            Constants.isCanOpenCar = false
            Constants.orderDiscount = null
            Constants.orderDetailData = order
            ContainerActivity.launchOrderDetail(it.context)
        }
    }
}
