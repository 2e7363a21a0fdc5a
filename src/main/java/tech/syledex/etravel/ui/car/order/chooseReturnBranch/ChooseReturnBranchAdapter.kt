/*
 * Shows branches in a list, and when a row is tapped, stores that branch in the shared
 * Constants.returnBranch and then notifies the optional listener.
 */
package tech.syledex.etravel.ui.car.order.chooseReturnBranch

import android.view.ViewGroup

import tech.syledex.etravel.data.Branch
import tech.syledex.etravel.ui.BaseListAdapter
import tech.syledex.etravel.util.Constants

class ChooseReturnBranchAdapter : BaseListAdapter<Branch, ChooseReturnBranchViewHolder>() {

    var listener: ItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseReturnBranchViewHolder {
        return ChooseReturnBranchViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ChooseReturnBranchViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The base class binds the row first; the null-safe lookup skips the click handler if the
        // list is unset.
        list?.get(position)?.also { branch ->
            holder.itemView.setOnClickListener {
                Constants.returnBranch = branch
                listener?.onItemClick()
            }
        }
    }

    interface ItemListener {
        fun onItemClick()
    }

}
