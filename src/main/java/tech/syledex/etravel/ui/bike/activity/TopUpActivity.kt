/*
 * Collects an amount and a payment method, asks the server for a payment order, then hands that
 * order to Alipay or WeChat Pay. With fromType 1 it tops up a balance, and the balance plus the
 * top-up may not exceed 10. Any other fromType pays a deposit whose amount is shown read-only. pay
 * validates the input, calls payTpye and sends the request; choosePay parses the reply and
 * dispatches on payType. Alipay success arrives in its subscription, while WeChat success is read
 * in onResume from Constants.isWechatPaySuccess, which initView clears first; both paths end in
 * paid.
 */
package tech.syledex.etravel.ui.bike.activity

import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_top_up.*

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.WechatPayBean
import tech.syledex.etravel.ui.bike.domain.result.WXOrderResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.AlipayResult
import tech.syledex.etravel.util.AlipayUtils
import tech.syledex.etravel.util.CashierInputFilter
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.WechatPayUtils

class TopUpActivity : BaseActivity() {
    /**
     * Current balance passed in by the caller; it is used for the suggested top-up, the 10 cap and
     * the new stored balance.
     */
    var amount  = 0f
    var fromType = 0
    // 1 = Alipay, 2 = WeChat Pay
    var payType = 2
    override fun initData() {
    }

    override fun initView() {
        // Cleared so that a success flag left from an earlier payment cannot make onResume finish
        // this screen at once.
        Constants.isWechatPaySuccess = false
        fromType = intent.getIntExtra("fromType",0)
        amount = intent.getFloatExtra("amount",0f)
        if(fromType==1){
            setCenterTitle("充值")
            top_uptitle.text = "充值余额"
            // Suggests topping up to 10. For example, a balance of 3.2 rounds up to 4, which gives
            // 6 and shows "6.00". A fractional balance therefore leaves the sum just under 10.
            val suggested = 10-Math.ceil(amount.toDouble())
            val format = DecimalFormat("#0.00")
            intput_money.setText(format.format(suggested))
            intput_money.setSelection(intput_money.text.length)
        }else{
            intput_money.isEnabled = false
            // A missing or empty extra falls back to "200".
            val cashPledge = intent.getStringExtra("cashPledgeAmount")
            if(!TextUtils.isEmpty(cashPledge)){
                intput_money.setText(cashPledge)
            }else {
                intput_money.setText("200")
            }
            top_uptitle.text = "押金金额"
            setCenterTitle("交纳押金")
            des_1.visibility = View.GONE
            des_2.visibility = View.GONE
        }
        // Set after the prefill, so the text set above does not pass through this filter.
        intput_money.filters = arrayOf<InputFilter>(CashierInputFilter())
    }
    /**
     * Only the selected state is set here; payTpye reads it when paying. Any view other than
     * pay_wachat selects Alipay.
     */
    fun payChoose(v: View){
        if(v.id == R.id.pay_wachat) {
            pay_wachat.isSelected=true
            pay_ali.isSelected = false
            pay_wachat.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.bike_icon_choose),null)
            pay_ali.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.bike_icon_choose_nor),null)
        }else{
            pay_wachat.isSelected=false
            pay_ali.isSelected = true
            pay_wachat.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.bike_icon_choose_nor),null)
            pay_ali.setCompoundDrawablesWithIntrinsicBounds(null,null,getDrawable(R.mipmap.bike_icon_choose),null)
        }
    }

    fun pay(v: View){
        // This catches only empty text or exactly "0"; input such as "0.00" passes here and is
        // stopped by the money<=0 check.
        if("0"==intput_money.text.toString().trim() || intput_money.text.toString().isEmpty()){
            ToastUtil.toast("请输入充值金额")
            return
        }
        var money = 0f
        // replaceFirst drops one leading zero, so "0.5" becomes ".5" and still parses as 0.5;
        // "0." leaves a bare "." that counts as 0.
        money =if(intput_money.text.toString().trim().startsWith("0")){
            intput_money.text.toString().trim().replaceFirst("0","").toFloatOrNull() ?: 0f
        }else{
            intput_money.text.toString().trim().toFloat()
        }
        if(money<=0){
            ToastUtil.toast("请输入充值金额")
            return
        }
        // Example: with a balance of 4.5, a top-up of 6 gives 10.5 and is rejected, while 5.5
        // gives exactly 10 and is allowed.
        if(fromType==1 && money+amount>10){
            ToastUtil.toast("充值后的总金额不能大于10元，请重新输入")
            return
        }
        // Must run before either request, since both send payType and choosePay later dispatches
        // on it.
        payTpye()
        val map = HashMap<String,Any>()
        if(fromType==1){
            map.put("amount",money)
            // The method is sent as "1" for Alipay or "2" for WeChat Pay.
            map.put("mark",payType.toString())
            HttpUtils.put(TAG,BikeConstans.baseUrl+ BikeConstans.chargeMoney,map,object : StringHttpCall(){
                override fun onSuccess(response: String) {
                    choosePay(response)

                }

                override fun onStart() {
                    loadingDialog.show()
                }

                override fun onError(response: String) {
                    ToastUtil.toast(getString(R.string.net_error))
                }

                override fun onFinish() {
                    loadingDialog.dismiss()
                }

            })
        }else{
            // The deposit request sends no amount; payType is appended to the URL.
            HttpUtils.get(TAG,BikeConstans.baseUrl+ BikeConstans.payDeposit+payType,object: StringHttpCall(){
                override fun onSuccess(response: String) {
                    choosePay(response)
                }

                override fun onStart() {
                    loadingDialog.show()
                }

                override fun onError(response: String) {
                    ToastUtil.toast(getString(R.string.net_error))
                }

                override fun onFinish() {
                    loadingDialog.dismiss()
                }

            })
        }
    }

    private fun choosePay(b:String){
        // The same result type serves both payment methods; body.data holds the order string that
        // goes to the payment SDK.
        val result = GsonUtils.getInstance().fromJson<WXOrderResult>(b, WXOrderResult::class.java)
        if (result!=null && result.isSuccess) {
            val wxorderinfo = result.body
            // payType changes only in payTpye, so this uses the method chosen when pay ran, even
            // if the selection changed during the request.
            when (payType) {
                1 -> alipay(wxorderinfo.data)
                2 -> wxPay(wxorderinfo.data)
            }
        }else{
            // Falls back to the network-error text when the reply did not parse or carries no
            // message.
            ToastUtil.toast(result?.msg ?: getString(R.string.net_error))
        }
    }

    /**
     * Defaults to WeChat Pay when neither option has been selected, for example before any tap.
     */
    private fun payTpye(){
        payType=2
        if(pay_wachat.isSelected){
            payType=2
        }else if(pay_ali.isSelected){
            payType=1
        }
    }

    override fun onResume() {
        super.onResume()
        // WeChat Pay success is seen only through this flag when the screen resumes; Alipay
        // reports through its own callback instead.
        if (Constants.isWechatPaySuccess){
            paid()
        }
    }

    /** A paid top-up adds its amount to the stored balance, which the bike tab's scan reads. */
    private fun paid() {
        // Example: a balance of 3.2 and input "6.00" store "9.20". Deposits finish without
        // touching the balance.
        if (fromType == 1) LoginUtils.getInstance().setAmount(DecimalFormat("#0.00").format(amount + intput_money.text.toString().trim().toFloat()))
        finish()
    }
    override fun contentLayoutId(): Int {
        return R.layout.activity_top_up
    }
    /**
     * Only sends the request; the outcome comes back through the flag checked in onResume.
     */
    fun wxPay(order: String) {
        val payResp = GsonUtils.getInstance().fromJson<WechatPayBean>(order, WechatPayBean::class.java)
        WechatPayUtils.sendPayReq(payResp)
    }

    fun alipay(order: String){
        // Kept so onDestroy can dispose it; the payment call runs on the io scheduler and the
        // result is handled on the main thread.
        disposable = AlipayUtils.pay(this, order)
                .map { AlipayResult(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { result ->
                            val status = result.getResultStatus()
                            // "9000" counts as success and "6001" as cancelled, as the toasts
                            // show; any other status is reported as failure.
                            if (StringUtils.equals(status, "9000")) {
                                Toast.makeText(this@TopUpActivity,"支付成功",Toast.LENGTH_SHORT).show()
                                paid()
                            } else if ("6001" == status) {
                                Toast.makeText(this@TopUpActivity,"取消支付",Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@TopUpActivity,"支付失败",Toast.LENGTH_SHORT).show()
                            }
                        },
                        Consumer { throwable ->
                            Toast.makeText(this@TopUpActivity,"支付失败: ${throwable.message}",Toast.LENGTH_SHORT).show()
                            throwable.printStackTrace()
                        }
                )
    }
    /**
     * Holds only the latest Alipay subscription, since each alipay call overwrites it.
     */
    var disposable:Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late Alipay result from showing toasts or calling paid after the
        // screen is gone.
        disposable?.dispose()
    }
}
