/*
 * Inflates item_choose_branch for each row and sets its tv_branch_name text to the branch's name
 * when a Branch is bound.
 */
package tech.syledex.etravel.ui.car.order.chooseReturnBranch

import android.view.ViewGroup
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Branch
import tech.syledex.etravel.ui.BaseListViewHolder

class ChooseReturnBranchViewHolder(parent: ViewGroup) : BaseListViewHolder<Branch>(parent, R.layout.item_choose_branch) {

    override fun bind(t: Branch) {
        itemView.findViewById<TextView>(R.id.tv_branch_name).text = t.name
    }
}
