/*
 * Lists Order items and turns each row's tv_start_car, tv_back_car and tv_back_car2 actions on or
 * off according to the order's orderState string. Enabled actions get the accent colour and
 * forward clicks, with the row's order, to the OnItemListener passed to the constructor. Disabled
 * actions turn gray and get an empty click listener.
 */
package tech.syledex.etravel.ui.management.carOrder

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.ui.BaseListAdapter

class CarOderAdapter(private var listener: OnItemListener) : BaseListAdapter<Order, CarOrderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarOrderViewHolder {
        return CarOrderViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CarOrderViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val order = list?.get(position) ?: return
        val gray = Color.parseColor("#999999")
        val accent = holder.itemView.resources.getColor(R.color.colorAccent)

        // Only state "0" enables tv_start_car, while states "1" and "2" enable both return
        // actions. For example, "1" leaves tv_start_car gray and colours tv_back_car and
        // tv_back_car2 with the accent.
        if ("0" == order.orderState) {
            holder.itemView.findViewById<TextView>(R.id.tv_start_car).setOnClickListener { listener.onGetCar(order) }
            holder.itemView.findViewById<TextView>(R.id.tv_start_car).setTextColor(accent)
        } else {
            // An empty listener replaces the old one, so a recycled row cannot still report an
            // earlier order to the listener.
            holder.itemView.findViewById<TextView>(R.id.tv_start_car).setOnClickListener { }
            holder.itemView.findViewById<TextView>(R.id.tv_start_car).setTextColor(gray)
        }

        when (order.orderState) {
            "1", "2" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_back_car).setOnClickListener { listener.onBackCar(order) }
                holder.itemView.findViewById<TextView>(R.id.tv_back_car2).setOnClickListener { listener.onBackCar2(order) }
                holder.itemView.findViewById<TextView>(R.id.tv_back_car).setTextColor(accent)
                holder.itemView.findViewById<TextView>(R.id.tv_back_car2).setTextColor(accent)
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_back_car).setOnClickListener { }
                holder.itemView.findViewById<TextView>(R.id.tv_back_car2).setOnClickListener { }
                holder.itemView.findViewById<TextView>(R.id.tv_back_car).setTextColor(gray)
                holder.itemView.findViewById<TextView>(R.id.tv_back_car2).setTextColor(gray)
            }
        }
    }

    /**
     * Callbacks for the three row actions, each called with the order bound to the clicked row.
     */
    interface OnItemListener {
        fun onGetCar(order: Order)
        fun onBackCar(order: Order)
        fun onBackCar2(order: Order)
    }
}
