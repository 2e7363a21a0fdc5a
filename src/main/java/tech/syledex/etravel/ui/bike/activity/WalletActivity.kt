/*
 * Wallet screen showing balance, points and deposit status. initView fills the texts from the
 * values cached in LoginUtils, so they show before any network reply. onResume then fetches the
 * wallet each time the screen becomes visible, overwrites the texts and stores the new amounts
 * back in the cache. The three click methods open the balance, points and deposit screens, and
 * returning from them triggers a refresh.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.domain.result.GetWallet
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

/**
 * 钱包页面
 */
class WalletActivity : BaseActivity() {

    override fun contentLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        setCenterTitle("钱包")
        findViewById<TextView>(R.id.balance_num).text = LoginUtils.getInstance().getAmount()
        findViewById<TextView>(R.id.integral_num).text = LoginUtils.getInstance().getIntegral()
        // Only the value "1" shows the paid label; any other value shows unpaid.
        if (LoginUtils.getInstance().getDepositStatus() == "1") {
            //已交纳
            findViewById<TextView>(R.id.deposit_status).text = "已交纳"
        } else {
            //未交纳
            findViewById<TextView>(R.id.deposit_status).text = "未交纳"
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only on the first start, so numbers changed on the sub-screens
        // show up on return.
        HttpUtils.get(
                TAG,
                BikeConstans.baseUrl + BikeConstans.getWallet,
                object : StringHttpCall() {
                    override fun onSuccess(response: String) {
                        val getwallet =
                                GsonUtils.getInstance().fromJson<GetWallet>(response, GetWallet::class.java)
                        // Only a non-null, successful result changes anything; otherwise the
                        // cached values stay on screen.
                        if (getwallet != null && getwallet.isSuccess) {
                            findViewById<TextView>(R.id.balance_num).text =
                                    getwallet.body?.data?.amount
                            findViewById<TextView>(R.id.integral_num).text =
                                    getwallet.body?.data?.integral
                            // The !! throws if a successful reply lacks amount or integral, after
                            // the texts above have already been set.
                            LoginUtils.getInstance().setAmount(getwallet.body?.data?.amount!!)
                            LoginUtils.getInstance().setIntegral(getwallet.body?.data?.integral!!)

                            //局部更新押金状态
                            if (getwallet.body?.data?.depositStatus == "1") {
                                //已缴纳押金
                                findViewById<TextView>(R.id.deposit_status).text =
                                        "已交纳"
                            } else {
                                // Any status other than "1", including a missing one, is shown as
                                // unpaid, the same rule as in initView.
                                findViewById<TextView>(R.id.deposit_status).text =
                                        "未交纳"

                            }
                        }

                    }
                })

    }


    /**
     * 余额
     */
    fun balance(v: View) {
        // The clicked View is ignored; each of these three methods only starts its screen.
        startActivity(Intent(this@WalletActivity, BalanceActivity::class.java))
    }

    /**
     * 积分
     */
    fun integral(v: View) {
        startActivity(Intent(this@WalletActivity, IntegralActivity::class.java))
    }

    /**
     * 押金
     */
    fun deposit(v: View) {
        startActivity(Intent(this@WalletActivity, DepositActivity::class.java))
    }

}
