/*
 * Shows whether the user's deposit is paid and lets them pay it or get it back. Each resume calls
 * loadWallet, which fetches the wallet, keeps it in mWalletInfo, copies its amount, integral, cash
 * pledge, deposit status and pledge amount into LoginUtils, and redraws through setData. setData
 * reads only LoginUtils while deposit reads mWalletInfo, so the two must be changed together. A
 * deposit status of "1" leads through a confirm dialog to returnDeposit, and any other status
 * opens TopUpActivity.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.domain.WalletInfo
import tech.syledex.etravel.ui.bike.domain.result.GetWallet
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.BikeConstans.baseUrl as BaseUrl
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.widget.CommonDialog

class DepositActivity : BaseActivity() {
    override fun initView() {
        setCenterTitle("押金")
        // setData reads the values LoginUtils already holds, so the screen shows the last saved
        // deposit state until the wallet reply redraws it.
        setData()
    }
    /**
     * Kept in a field so the button listeners can dismiss the dialog they belong to.
     */
    var mCommonDialog: CommonDialog? = null
    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the status after the user comes back from
        // TopUpActivity.
        loadWallet()
    }
    fun deposit(v: View) {
        // mWalletInfo stays null until a wallet reply succeeds, so a tap before that, or after a
        // failed load, only shows the network error.
        if (mWalletInfo == null) {
            ToastUtil.toast(getString(R.string.net_error))
            return
        }
        // Status "1" means paid, so the tap offers a refund; any other value leads to paying.
        if (mWalletInfo!!.depositStatus == "1") {
            mCommonDialog = CommonDialog(this)
                    .setRightButtonLinsener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The right button closes the dialog and then starts the refund; the
                            // left one only closes it.
                            mCommonDialog!!.dismiss()
                            returnDeposit()
                        }
                    })
                    .setLeftButtonLinsener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            mCommonDialog!!.dismiss()
                        }
                    }).setTitle("押金退还").setContent("确定退押金？")
                    .setLeftButtonText("取消").setRightButtonText("确定").show()

        } else {
            var i = Intent(this, TopUpActivity::class.java)
            if (mWalletInfo != null) {
                i.putExtra("cashPledgeAmount", mWalletInfo!!.cashPledgeAmount)
            }
            startActivity(i)
        }
    }

    fun returnDeposit() {
        // onStart and onFinish show and hide the loading dialog around the request.
        HttpUtils.get(TAG, BaseUrl + BikeConstans.returnDeposit, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                var deposit = GsonUtils.getInstance().fromJson(response, MsgResponse::class.java)
                if (deposit != null && deposit.isSuccess) {
                    // The status is set to "0" in both places because deposit() branches on
                    // mWalletInfo and setData draws from LoginUtils; changing only one would leave
                    // the button and the screen disagreeing.
                    mWalletInfo!!.depositStatus = "0"
                    LoginUtils.getInstance().setDepositStatus("0")
                    setData()
                }
                // The server message is shown whether the refund succeeded or not; a reply that
                // parses to null shows the network error.
                ToastUtil.toast(deposit?.msg ?: getString(R.string.net_error))
            }

            override fun onError(response: String) {
                super.onError(response)
                ToastUtil.toast(getString(R.string.net_error))
            }

            override fun onStart() {
                loadingDialog.show()
            }

            override fun onFinish() {
                super.onFinish()
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Switches the screen between the unpaid and paid layouts using the deposit status saved in
     * LoginUtils, and shows either the required amount or the paid pledge. Any status other than
     * "1" counts as unpaid; with a saved pledge amount of 99 the description reads "* 需交纳押金:99元".
     */
    fun setData() {
        //"1"是已缴
        if (LoginUtils.getInstance().getDepositStatus() != "1") {
            (findViewById(R.id.deposit_type) as? TextView)!!.setText("交纳押金")
            (findViewById(R.id.deposit_title) as? TextView)!!.setVisibility(View.GONE)
            (findViewById(R.id.money) as? TextView)!!.setVisibility(View.GONE)
            (findViewById(R.id.deposit_des)as? TextView)!!.setVisibility(View.VISIBLE)
            (findViewById(R.id.deposit_not) as? TextView)!!.setVisibility(View.VISIBLE)
            (findViewById(R.id.deposit_des) as? TextView)!!.setText(
                    "* 需交纳押金:" + LoginUtils.getInstance().getCashPledgeAmount()         + "元")
        } else {
            (findViewById(R.id.money) as? TextView)!!.setText(LoginUtils.getInstance().getCashPledge())
            (findViewById(R.id.deposit_not) as? TextView)!!.setVisibility(View.GONE)
            (findViewById(R.id.money) as? TextView)!!.setVisibility(View.VISIBLE)
            (findViewById(R.id.deposit_des) as? TextView)!!.setVisibility(View.GONE)
            (findViewById(R.id.deposit_title) as? TextView)!!.setVisibility(View.VISIBLE)
            (findViewById(R.id.deposit_type) as? TextView)!!.setText("退押金")
        }
    }

    override fun initData() {

    }

    override fun contentLayoutId(): Int {
        return R.layout.activity_deposit
    }

    var mWalletInfo: WalletInfo? = null
    fun loadWallet() {
        HttpUtils.get(TAG, BaseUrl + BikeConstans.getWallet, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                var wallet = GsonUtils.getInstance().fromJson(response, GetWallet::class.java)
                if (wallet != null && wallet.isSuccess) {
                    // Only a successful reply replaces mWalletInfo; a failed one keeps the
                    // previous wallet.
                    mWalletInfo = wallet.body.data
                    LoginUtils.getInstance().setAmount(mWalletInfo!!.amount)
                    LoginUtils.getInstance().setIntegral(mWalletInfo!!.integral)
                    LoginUtils.getInstance().setCashPledge(mWalletInfo!!.cashPledge)
                    LoginUtils.getInstance().setDepositStatus(mWalletInfo!!.depositStatus)
                    LoginUtils.getInstance().setCashPledgeAmount(mWalletInfo!!.cashPledgeAmount)
                    setData()
                } else {
                    // When the reply is not a success the server message is shown. A reply that
                    // parses to null reaches this line too and shows the network error.
                    ToastUtil.toast(wallet?.msg ?: getString(R.string.net_error))
                }
            }
        })
    }
}
