package tech.syledex.etravel.ui.car.money

import android.os.Bundle
import android.view.View
import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment

/** Shown once the deposit refund call has succeeded. */
class ReturnCashPledgeFragment : BaseFragment() {

    override fun bindView() = R.layout.fragment_return_cash_pledge

    override fun haveToolbar() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("退押金")
        showTitleBackButton()
        view.findViewById<TextView>(R.id.refund_result).text = "押金退还申请已受理，押金将退回您的账户"
    }
}
