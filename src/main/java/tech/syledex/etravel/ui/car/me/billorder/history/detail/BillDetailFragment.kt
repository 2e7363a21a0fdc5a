/*
 * Shows the full detail of the bill held in Constants.currentBill, under the title "详情" (details).
 * In onActivityCreated, initData first copies the bill's fields into the fragment_bill_detail
 * layout. The taxpayer number row and its divider are then shown or hidden according to the
 * logged-in user's clienType. Nothing is fetched here, so the bill must already be in
 * Constants.currentBill when onActivityCreated runs.
 */
package tech.syledex.etravel.ui.car.me.billorder.history.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.LoginUtils

class BillDetailFragment : BaseFragment() {

    override fun bindView(): Int = R.layout.fragment_bill_detail

    override fun haveToolbar(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("详情")
        showTitleBackButton()

        initData()

        //clienType 为 "0" 时隐藏纳税人识别号
        val user = LoginUtils.getInstance().getUdata()

        // Only "0" hides the row. A null user, or any other clienType including null, leaves it
        // visible.
        if(user?.clienType=="0"){
            view!!.findViewById<LinearLayout>(R.id.layout_taxpayerNum).visibility = View.GONE
            view!!.findViewById<View>(R.id.divider_layout_taxpayerNum).visibility = View.GONE
        }
        else{
            view!!.findViewById<LinearLayout>(R.id.layout_taxpayerNum).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.divider_layout_taxpayerNum).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        val bill = Constants.currentBill

        // With no current bill, every view keeps its layout default text.
        if (bill != null) {
             // Each nullable field falls back to an empty string, which replaces the layout's
             // placeholder text.
             view!!.findViewById<TextView>(R.id.tv_order_id).text = bill.id ?: ""

             view!!.findViewById<TextView>(R.id.tv_name).text = bill.customerID?.name ?: ""

            //保存1位小数
            val money = String.format("%.1f", bill.comMon)
             view!!.findViewById<TextView>(R.id.tv_money).text = "$money" + "元"

            // Unknown or null states show blank text rather than the raw code.
            view!!.findViewById<TextView>(R.id.tv_bill_status).text = when (bill.billState) {
                "0" -> "未寄出"
                "1" -> "已寄出"
                else -> ""
            }

             view!!.findViewById<TextView>(R.id.tv_time).text = bill.createDate ?: ""

             view!!.findViewById<TextView>(R.id.tv_bill_head).text = bill.billHead ?: ""

             view!!.findViewById<TextView>(R.id.tv_code).text = bill.taxpayerNum ?: ""

             view!!.findViewById<TextView>(R.id.tv_name2).text = bill.recipients ?: ""

             view!!.findViewById<TextView>(R.id.tv_phone).text = bill.phone ?: ""

             view!!.findViewById<TextView>(R.id.tv_addr).text = bill.address ?: ""

             view!!.findViewById<TextView>(R.id.tv_post_code).text = bill.postalCode ?: ""
        }

    }

    companion object {
        fun instance() = BillDetailFragment()
    }
}
