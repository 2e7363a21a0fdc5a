/*
 * Shows the wallet: balance, deposit and points read from the cached user data, with buttons for
 * payment, the deposit and discounts. The deposit button depends on LoginUtils.isCashPledge().
 * With a deposit held, it asks for confirmation and then calls the refund endpoint. Without one,
 * it opens the payment screen with true. A successful refund clears
 * Constants.isPayCashPledgeSuccess, zeroes the cached cashPle, redraws the values and opens the
 * refund screen. onRestart closes the host activity once when Constants.isMeMoneyNeedBack has been
 * set.
 */
package tech.syledex.etravel.ui.car.money

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.dto.PayStrBean
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.AlipayResult
import tech.syledex.etravel.util.AlipayUtils
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class MyMoneyFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.btn_alipay).setOnClickListener {
            // The same screen opens with false here and with true from the deposit button when no
            // deposit is held.
            ContainerActivity.launchMyMoneyAlipay(context, false)
        }
        view.findViewById<LinearLayout>(R.id.btn_cash).setOnClickListener {
            if (LoginUtils.getInstance().isCashPledge()) {
                doReturnCashPledge()
            } else {
                ContainerActivity.launchMyMoneyAlipay(context, true)
            }
        }
        view.findViewById<LinearLayout>(R.id.btn_integral).setOnClickListener { ContainerActivity.launchGetDiscount(context) }

        // init runs after the listeners are set and fills the labels from the cache.
        init()
    }

    private fun init() {
        // Values come from the cached user data at view creation and after a refund, not after a
        // payment here; a missing value shows "0.0".
        view!!.findViewById<TextView>(R.id.tv_balance).text = LoginUtils.getInstance().getUdata()?.balance?.toString() ?: "0.0"
        view!!.findViewById<TextView>(R.id.tv_cash).text = LoginUtils.getInstance().getUdata()?.cashPle?.toString() ?: "0.0"
        view!!.findViewById<TextView>(R.id.tv_integral).text = LoginUtils.getInstance().getUdata()?.integral?.toString() ?: "0.0"

        // This label uses the same isCashPledge check as the click handler, so the text matches
        // what the button will do.
        if (LoginUtils.getInstance().isCashPledge()) {
            view!!.findViewById<TextView>(R.id.tv_cash_status).text = "退押金"
        } else {
            view!!.findViewById<TextView>(R.id.tv_cash_status).text = "缴押金"
        }
    }

    private fun doReturnCashPledge() {
        // The positive button only closes the dialog. The refund starts from the negative button.
        // If the fragment is detached, no dialog is shown.
        MaterialDialog.Builder(activity ?: return)
                .title("温馨提示")
                .content("退押金后，您无法再预购车辆")
                .positiveText("不退了")
                .negativeText("退押金")
                .onNegative { dialog, which ->
                    doReturnCashPledgeReal()
                }
                .show()
    }

    private fun doReturnCashPledgeReal() {
        loadingDialog.show()
        // The reply is parsed into a MsgResponse and passed through RxUtils.checkResponse() before
        // it reaches the subscriber. Any error in the chain goes to the second lambda, which
        // dismisses the loading dialog and toasts the message, or "Error" when there is none.
        val disposable = NetworkClient.instance.api.returnCashpledgeUsingPOST(LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    // The refunded deposit no longer counts, also for a payment made in this run.
                    Constants.isPayCashPledgeSuccess = false
                    // The cached user object is written back through setUdata with cashPle set to
                    // 0, which makes the init call below show 0. If there is no cached user, this
                    // step is skipped.
                    LoginUtils.getInstance().getUdata()?.let { it.cashPle = 0F; LoginUtils.getInstance().setUdata(it) }
                    init()
                    ContainerActivity.launchReturnCashPledge(context)
                }, {
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.message ?: "Error")
                })
        disposables.add(disposable)
    }

    private fun doPayCashPledge() {
        loadingDialog.show()
        // The pay string is fetched on the io thread and handed to onPay. Failures are only
        // printed, after the loading dialog is dismissed.
        val disposable = AlipayUtils.payCashPledge(
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    onPay(it.body)
                }, {
                    loadingDialog.dismiss()
                    it.printStackTrace()
                })
        disposables.add(disposable)
    }

    private fun onPay(body: PayStrBean?) {
        // A missing body ends the flow silently, without a toast.
        if (body == null) {
            return
        }
        val paystr = body.paystr
        // The activity is needed to start the payment; without one, nothing is subscribed.
        val disposable = AlipayUtils.pay(activity ?: return, paystr)
                .map {
                    AlipayResult(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val result = it.result
                    val resultStatus = it.resultStatus

                    println(result)
                    println(resultStatus)

                    // StringUtils.equals is null-safe, so a null status gets the failure toast.
                    // Any status other than exactly "9000" counts as a failure.
                    if (StringUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }, {
                    it.printStackTrace()
                })
        disposables.add(disposable)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("我的钱包")
        showTitleBackButton()
    }

    override fun onRestart() {
        super.onRestart()
        if (Constants.isMeMoneyNeedBack) {
            // The flag is cleared before finish, so one setting closes the screen only once.
            Constants.isMeMoneyNeedBack = false
            activity?.finish()
        }
    }

    override fun bindView() = R.layout.fragment_my_money

    override fun haveToolbar() = true

    companion object {
        fun instance() = MyMoneyFragment()
    }
}
