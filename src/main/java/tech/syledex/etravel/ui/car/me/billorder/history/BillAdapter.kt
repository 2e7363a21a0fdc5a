/*
 * Shows bills as RecyclerView rows. Callers set list, BillViewHolder fills each row, and tapping a
 * row passes that row's Bill to ContainerActivity.launchBillDetail.
 */
package tech.syledex.etravel.ui.car.me.billorder.history

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import tech.syledex.etravel.data.Bill
import tech.syledex.etravel.ui.ContainerActivity

class BillAdapter : RecyclerView.Adapter<BillViewHolder>() {
    var list: List<Bill>? = null

    /**
     * A null list counts as zero rows, so nothing shows before data is set.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        val bill = list?.get(position)

        bill?.let {
            holder.bind(it)

            // The listener is set on each bind because holders are recycled. Inside this lambda,
            // it is the tapped View.
            holder.itemView.setOnClickListener({
                ContainerActivity.launchBillDetail(it.context, bill)
            })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder = BillViewHolder(parent)
}
