/*
 * Lists orders as checkable rows and keeps the ids of ticked orders in selects.
 * BillOrderListFragment reads selects to build an invoice request and clears it after a successful
 * submit. A tap moves an order's id in or out of selects, then rebinds every row so the checkboxes
 * redraw from that list.
 */
package tech.syledex.etravel.ui.car.me.billorder.create

import android.view.ViewGroup
import android.widget.CheckBox

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.ui.BaseListAdapter

class BillOrderAdapter : BaseListAdapter<Order, BillOrderViewHolder>(){

    /**
     * Holds order ids rather than positions, so ticks still match the right orders after the list
     * is replaced.
     */
    val selects = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillOrderViewHolder {
        return BillOrderViewHolder(parent)
    }

    override fun onBindViewHolder(holder: BillOrderViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val order = list?.get(position) ?: return
        // Cleared first because a recycled row may still show the tick of another order.
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        for ( item in selects){
            if (item == order.id){
                holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = true
            }
        }
        holder.itemView.setOnClickListener {
            val checkbox = holder.itemView.findViewById<CheckBox>(R.id.checkbox)
            // The shown checkbox decides add or remove, so an id is only added while its row is
            // unticked.
            if (checkbox.isChecked){
                selects.remove(order.id)
            }else{
                selects.add(order.id)
            }
            notifyDataSetChanged()
        }
    }

}
