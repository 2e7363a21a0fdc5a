/*
 * Lists discounts and tracks at most one selected item, matched by id. Tapping a row toggles that
 * selection, reports the new choice (or null) through onSelect, then redraws every row. Each view
 * holder receives haveSelect and sets its checkbox state from updateSelect after binding.
 */
package tech.syledex.etravel.ui.car.me.discount

import android.view.ViewGroup

import tech.syledex.etravel.data.Discount
import tech.syledex.etravel.ui.BaseListAdapter

class MyDiscountAdapter(var haveSelect: Boolean) : BaseListAdapter<Discount, MyDiscountViewHolder>() {

    fun interface OnSelect {
        fun onSelect(discount: Discount?)
    }

    /**
     * Matching is by id, so a different object with the same id still counts as selected.
     */
    var select: Discount? = null

    var onSelect: OnSelect? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyDiscountViewHolder {
        return MyDiscountViewHolder(parent, haveSelect)
    }

    override fun onBindViewHolder(holder: MyDiscountViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Rows are skipped when the list is null.
        val model = list?.get(position) ?: return
        holder.itemView.setOnClickListener {
            if (select?.id == model.id) {
                select = null
                onSelect?.onSelect(null)
            } else {
                select = model
                onSelect?.onSelect(model)
            }
            // A full refresh is needed because the row that was selected before may sit elsewhere
            // and must be unchecked.
            notifyDataSetChanged()
        }
        holder.updateSelect(select?.id == model.id)
    }

}
