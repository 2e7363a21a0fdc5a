/*
 * Reuses the return-branch chooser screen as is and only replaces its title, after the parent's
 * onActivityCreated has run.
 */
package tech.syledex.etravel.ui.management.chooseBranch

import android.os.Bundle
import tech.syledex.etravel.ui.car.order.chooseReturnBranch.ChooseReturnBranchFragment

class ChooseBranchFragment() : ChooseReturnBranchFragment() {
    companion object {
        fun instance(): ChooseBranchFragment {
            return ChooseBranchFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("网点选择")
    }
}
