/*
 * Lets the user top up an account balance or pay a deposit, with either Alipay or WeChat Pay. A
 * click on the pay button asks AlipayUtils or WechatPayUtils for a payment order, stores it in
 * payStrBean and hands it to the chosen payment SDK. Alipay reports its result straight into
 * onPay, while WeChat success is read from the shared Constants.isWechatPaySuccess flag when the
 * fragment resumes. Both paths end in onPaySuccess, which flags the balance screen, records the
 * deposit on the cached user data and closes the activity. Deposit mode is also copied into the
 * global Constants.isPayCashPledge, which onPay reads.
 */
package tech.syledex.etravel.ui.car.money.payOrder

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Toast

import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.PayStrBean
import tech.syledex.etravel.dto.UserInfoResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.AlipayResult
import tech.syledex.etravel.util.AlipayUtils
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.WechatPayUtils

class AlipayOrderFragment : BaseFragment() {

    // Kept in the arguments, so a fragment the system recreates still knows it pays the deposit.
    val isPayCashPledge get() = arguments?.getBoolean(ARGS_IS_PAY_CASH_PLEDGE) ?: false
    /**
     * Defaults to Alipay, and only the two radio button listeners change it.
     */
    private var isWechatPay = false

    /**
     * Last order returned for either channel, whether or not it was paid. onPaySuccess reads its
     * paymoney, so it has to be set before a success is reported.
     */
    var payStrBean: PayStrBean? = null

    companion object {
        const val ARGS_IS_PAY_CASH_PLEDGE = "args_is_pay_cash_pledge"
        /**
         * Besides storing the argument, this writes the global Constants.isPayCashPledge, which
         * onPay reads in place of isPayCashPledge.
         */
        fun instance(isPayCashPledge: Boolean): AlipayOrderFragment {
            val fragment = AlipayOrderFragment()
            fragment.arguments = Bundle().apply { putBoolean(ARGS_IS_PAY_CASH_PLEDGE, isPayCashPledge) }
            Constants.isPayCashPledge = isPayCashPledge
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RadioButton>(R.id.radio_alipay).setOnClickListener {
            isWechatPay = false
        }

        view.findViewById<RadioButton>(R.id.radio_wechat).setOnClickListener {
            isWechatPay = true
        }

        // In deposit mode the amount field is hidden, because deposit requests send no amount.
        view.findViewById<LinearLayout>(R.id.input_layout).visibility = if (isPayCashPledge) View.GONE else View.VISIBLE

        view.findViewById<Button>(R.id.btn_pay).setOnClickListener {


            val edt_money = view.findViewById<AppCompatEditText>(R.id.edt_money)
            val money = edt_money?.text?.toString()

            // An amount is required only for balance top-ups. Blank or spaces-only input such as "
            // " stops here. This check is what keeps the money!! calls below from throwing.
            if (!isPayCashPledge && StringUtils.isTrimEmpty(money)) {
                ToastUtil.toast("请输入金额")
                return@setOnClickListener
            }
            if (isWechatPay) { // 微信支付
                if (isPayCashPledge) {
                    // WeChat does not return its result to this subscriber. The request is only
                    // handed to WeChat, and success is picked up later in onResume through
                    // Constants.isWechatPaySuccess.
                    disposables.add(WechatPayUtils.payCashPledge()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { pay -> payStrBean = pay;WechatPayUtils.sendPayReq(pay.wechatPay) },
                                    Consumer { throwable -> Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show() }))
                } else {
                    disposables.add(WechatPayUtils.payMoney(money!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { pay -> payStrBean = pay;WechatPayUtils.sendPayReq(pay.wechatPay) },
                                    Consumer { throwable -> Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show() }))
                }

            } else {  // 支付宝支付

                if (isPayCashPledge) {
                    // Alipay responses wrap the order in body. It is stored and then passed to
                    // onPay, which launches the Alipay client with it.
                    disposables.add(AlipayUtils.payCashPledge()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { payStrBeanResponse -> payStrBean = payStrBeanResponse.body;onPay(payStrBeanResponse.body) },
                                    Consumer { throwable -> Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show() }))
                } else {
                    disposables.add(AlipayUtils.payMoney(money!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { payStrBeanResponse -> payStrBean = payStrBeanResponse.body;onPay(payStrBeanResponse.body) },
                                    Consumer { throwable -> Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show() }))
                }


            }
        }
    }

    /**
     * Does nothing when the order is null or the fragment has no activity. Only resultStatus
     * "9000" counts as success. Any other status, or an error, counts as a failure, and in deposit
     * mode it also clears Constants.isPayCashPledgeSuccess.
     */
    internal fun onPay(payStrBean: PayStrBean?) {
        if (payStrBean != null && activity != null) {
            val disposable = AlipayUtils.pay(activity!!, payStrBean.paystr).map { AlipayResult(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { payResult ->

                        // OK: onPaySuccess() else Toast
                        if (StringUtils.equals(payResult.resultStatus, "9000")) {
                            if (Constants.isPayCashPledge) {
                                Constants.isPayCashPledgeSuccess = true
                            }
                            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                            onPaySuccess()
                        } else {
                            if (Constants.isPayCashPledge) {
                                Constants.isPayCashPledgeSuccess = false
                            }
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                        }
                    }, Consumer { throwable ->
                        if (Constants.isPayCashPledge) {
                            Constants.isPayCashPledgeSuccess = false
                        }
                        Toast.makeText(context, "支付失败: " + throwable.message, Toast.LENGTH_SHORT).show()
                        throwable.printStackTrace()
                    })
            // Added to the same disposables as the order requests, so it follows the fragment's
            // subscription lifetime.
            disposables.add(disposable)

        }
    }

    /**
     * Runs after returning from WeChat. The flag is cleared before onPaySuccess, so a later resume
     * cannot finish the activity a second time for the same payment.
     */
    override fun onResume() {
        super.onResume()
        if (Constants.isWechatPaySuccess) {

            Constants.isWechatPaySuccess = false

            onPaySuccess()
        }
    }

    /**
     * Shared success path for both channels. In deposit mode it writes the paid amount into the
     * cached udata, using 0 when the order or its paymoney is missing. It then closes the hosting
     * activity.
     */
    private fun onPaySuccess() {
        Constants.isMeMoneyNeedBack = true
        if (isPayCashPledge) {
            val udata = LoginUtils.getInstance().getUdata()
            udata?.run {
                this.cashPle = payStrBean?.paymoney?.toFloat() ?: 0f
            }
        }
        activity?.finish()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title follows the argument, the same value that decides whether the amount field is
        // shown.
        setTitle(if (isPayCashPledge) "充值押金" else "充值余额")
        showTitleBackButton()
    }

    /**
     * Refreshes the cached user data, for example after coming back from an external payment app.
     */
    override fun onRestart() {
        super.onRestart()

        updateMoney()

    }
    /**
     * Posts the stored token, then parses the JSON into a UserInfoResponse with Gson.
     * RxUtils.checkResponse vets the response before the cached udata is replaced on the main
     * thread. Any error leaves the old udata in place.
     */
    private fun updateMoney() {
        val disposable = NetworkClient.instance
                .api
                .getUserInfoUsingPOST(LoginUtils.getInstance().token())
                .map { jsonObject -> GsonUtils.getInstance().fromJson(jsonObject, UserInfoResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { userInfoResponse -> LoginUtils.getInstance().setUdata(userInfoResponse.body.udata) }, object : RxUtils.ProcessErrorConsumer() {
                    override fun onError(t: Throwable) {
                        // refresh failures are ignored
                    }
                })

        disposables.add(disposable)
    }

    /**
     * Layout inflated by BaseFragment, which must contain every view id looked up in
     * onViewCreated.
     */
    override fun bindView(): Int {
        return R.layout.fragment_alipay_order
    }

    override fun haveToolbar(): Boolean {
        return true
    }


}
