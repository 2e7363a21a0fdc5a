/*
 * Shows the invoice management screen with a toolbar title and back button, plus two rows: one
 * opens invoice history and the other opens the order list for requesting invoices, both through
 * ContainerActivity.
 */
package tech.syledex.etravel.ui.car.me.billorder

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity

/**
 * 发票
 */
class BillOrderFragment : BaseFragment() {

    companion object {
        /**
         * Returns a new fragment with no arguments, so the screen needs no state passed in.
         */
        fun instance(): BillOrderFragment {
            return BillOrderFragment()
        }
    }

    /**
     * The layout must contain LinearLayouts with the ids btn_bill and btn_bill_order, because
     * onViewCreated looks them up by those ids and that type.
     */
    override fun bindView(): Int = R.layout.fragment_bill_order

    override fun haveToolbar(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 开票历史
        view.findViewById<LinearLayout>(R.id.btn_bill).setOnClickListener {
            ContainerActivity.launchBill(context)
        }
        // 根据订单开发票
        view.findViewById<LinearLayout>(R.id.btn_bill_order).setOnClickListener {
            ContainerActivity.launchBillOrderList(context)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showTitleBackButton()
        setTitle("发票管理")
    }
}
