/*
 * Shows the user's integral balance and lets them step an exchange amount by tens before sending
 * it to the convertAmount endpoint. initView first shows the integral saved in LoginUtils. Each
 * onResume then fetches the wallet, saves and shows the new balance, sets the integral field and
 * rebuilds the rule list. add and integralConvert check against that field, which stays 0 until a
 * wallet reply succeeds, so both refuse until then. A successful conversion calls onResume again
 * to reload the balance.
 */
package tech.syledex.etravel.ui.bike.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.HashMap
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.domain.result.GetWallet
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.BikeConstans.baseUrl as BaseUrl
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class IntegralActivity : BaseActivity() {
    /**
     * The balance as a number, set only from a successful wallet reply; it bounds add and
     * integralConvert.
     */
    var  integral:Int=0
    override fun initView() {
        setCenterTitle("积分查询")
        (findViewById(R.id.integral_num) as?TextView)!!.setText(LoginUtils.getInstance().getIntegral())
    }


    override fun initData() {

    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_integral
    }

    fun subtract(v:View){
        // Empty or non-numeric text in the amount field counts as 0.
        var num=(findViewById(R.id.et_integrai) as?TextView)!!.getText().toString().toIntOrNull() ?: 0

        // Subtracting needs at least 20, so the amount never drops below 10; 25 becomes 15, while
        // 15 only shows the toast.
        if (num>=20){
            (findViewById(R.id.et_integrai) as?TextView)!!.setText((num-10).toString())
        }else{
            ToastUtil.toast("亲，不能再减了")
        }

    }
    fun add(v:View){
        var num=(findViewById(R.id.et_integrai) as?TextView)!!.getText().toString().toIntOrNull() ?: 0
        // Adding is allowed only while num + 10 stays within the balance; with integral 50, 40
        // becomes 50 but 41 is refused because 41 > 40.
        if (num>integral-10){
            ToastUtil.toast("亲，不能再增加了")
        }else{
            (findViewById(R.id.et_integrai) as?TextView)!!.setText((num+10).toString())
        }
    }
    fun integralConvert(view:View){
        if (integral<10){
            ToastUtil.toast("账户积分不足")
            return
        }
        var num=(findViewById(R.id.et_integrai) as?TextView)!!.getText().toString().toIntOrNull() ?: 0
        // An empty or non-numeric field also parses to 0 and stops here.
        if (num==0){
            ToastUtil.toast("当前兑换积分为0,请增加兑换积分")
            return
        }
        var map= HashMap<String, Int>()
        map.put("integral",num)

        HttpUtils.put(TAG,BaseUrl + BikeConstans.convertAmount, map,object : StringHttpCall() {
            override fun onSuccess(response: String) {
                var result=GsonUtils.getInstance().fromJson(response,MsgResponse::class.java)
                if (result != null && result.isSuccess){
                    // Re-running onResume fetches the wallet again, so the balance, limits and
                    // rules reflect the conversion.
                    onResume()

                }

                // A reply that parses to null shows the network error.
                ToastUtil.toast(result?.msg ?: getString(R.string.net_error))
            }

            override fun onStart() {
                loadingDialog.show()
            }

            override fun onFinish() {
                loadingDialog.dismiss()
            }

            override fun onError(response: String) {
                ToastUtil.toast(this@IntegralActivity.getString(R.string.net_error))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        HttpUtils.get(TAG, BaseUrl + BikeConstans.getWallet, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                var wallet = GsonUtils.getInstance().fromJson(response, GetWallet::class.java)
                if (wallet != null && wallet.isSuccess) {
                    LoginUtils.getInstance().setIntegral(wallet.body.data.integral)
                    // The reply's integral is text; its Int value is what add and integralConvert
                    // compare against.
                    integral=wallet.body.data.integral.toInt()
                    (findViewById(R.id.integral_num) as? TextView)!!.setText(wallet.body.data.integral)

                    var rules = wallet.body.data.integralRule
                    // The layout is cleared first so repeated resumes don't stack rows. A heading
                    // row is added, then one row per rule, so two rules give three rows. An empty
                    // or missing rule list leaves the earlier rows in place.
                    if (rules != null && rules.size > 0) {
                        (findViewById(R.id.rule_layout) as? LinearLayout)!!.removeAllViews()
                        var itemView = View.inflate(this@IntegralActivity, R.layout.rule, null)
                        (itemView.findViewById(R.id.text_rule) as TextView).setText("积分规则：")
                        (findViewById(R.id.rule_layout) as? LinearLayout)!!.addView(itemView)
                        for (i in 0 until rules.size) {
                            var item = View.inflate(this@IntegralActivity, R.layout.rule, null)
                            (item.findViewById(R.id.text_rule) as TextView).setText(rules.get(i))
                            (findViewById(R.id.rule_layout) as? LinearLayout)!!.addView(item)

                        }
                    }
                }
            }

            // Wallet errors are ignored here, so the screen keeps its earlier values.
            override fun onError(response: String) {
            }

            override fun onStart() {
            }
        })
    }
}
