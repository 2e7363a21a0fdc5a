/*
 * Loads one riding order from the server and shows its fields on screen. initData sends a GET
 * request built from the base URL, the order-detail path and the "orderid" extra. On success it
 * parses the reply into OrderResult and fills the text views. If the reply cannot be parsed or has
 * no body, it shows the empty view instead. The loading dialog opens in onStart and closes in
 * onFinish.
 */
package tech.syledex.etravel.ui.bike.activity

import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.domain.result.OrderResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.ToolUtils

class OrderDetailActivity : BaseActivity() {
    override fun initView() {
        setCenterTitle("订单详情")
    }

    override fun initData() {
        HttpUtils.get(TAG, BikeConstans.baseUrl +BikeConstans.getOrderDetail+intent.getStringExtra("orderid"),object:StringHttpCall(){
            override fun onSuccess(response: String) {
                val orderData=GsonUtils.getInstance().fromJson<OrderResult>(response,OrderResult::class.java)
                if (orderData!=null&&orderData.body!=null){
                    // cyclingTime is converted to Long before ToolUtils.getFriendlyTimeNor formats
                    // it into display text.
                    findViewById<TextView>(R.id.use_car_time).text=ToolUtils.getFriendlyTimeNor(orderData.body.data.cyclingTime.toLong())
                    findViewById<TextView>(R.id.bike_car_no).text="车辆编号："+orderData.body.data.bikeCode
                    // The amount is the raw chargeLabelValue text followed by the yuan sign, so
                    // 2.5 shows as "2.5元".
                    findViewById<TextView>(R.id.total_amount).text= (orderData.body.data.chargeLabelValue.toString()+"元")
                    findViewById<TextView>(R.id.star_time_str).text=orderData.body.data.startTime
                    findViewById<TextView>(R.id.star_place_str).text=orderData.body.data.startSiteCode
                    findViewById<TextView>(R.id.startPileCode).text=orderData.body.data.startPileCode
                    findViewById<TextView>(R.id.end_time_text).text=orderData.body.data.overTime
                    findViewById<TextView>(R.id.end_place_w).text=orderData.body.data.overSiteCode
                    findViewById<TextView>(R.id.overPileCode).text=orderData.body.data.overPileCode
                    findViewById<TextView>(R.id.order_num).text=orderData.body.data.orderCode


                }else{
                    showEmptyView()
                }
            }

            // A failed request shows the error toast and the empty view, so the screen never keeps
            // blank detail fields behind the dialog.
            override fun onError(response: String) {
                super.onError(response)
                ToastUtil.toast(getString(R.string.net_error))
                showEmptyView()
            }

            override fun onFinish() {
                super.onFinish()
                // Dismissal sits in onFinish, so the dialog shown in onStart also closes after an
                // error.
                loadingDialog.dismiss()
            }

            override fun onStart() {
                loadingDialog.show()
            }
        })
    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_order_detail
    }
}
