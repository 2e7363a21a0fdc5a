/*
 * Fetches the wallet from the bike API, then shows the amount and a list of records. A failure
 * ends in a toast and leaves the screen as laid out. BaseActivity calls initView before initData,
 * so the list already has its layout manager when the reply sets an adapter.
 */
package tech.syledex.etravel.ui.bike.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.domain.WalletInfo
import tech.syledex.etravel.ui.bike.domain.result.GetWallet
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

/** The balance and its records, from the same wallet call as WalletActivity. */
class BalanceActivity : BaseActivity() {

    override fun contentLayoutId() = R.layout.activity_balance

    override fun initView() {
        setCenterTitle("余额")
        findViewById<RecyclerView>(R.id.balance_list).layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getWallet, object : StringHttpCall() {
            override fun onSuccess(result: String) {
                val wallet = GsonUtils.getInstance().fromJson(result, GetWallet::class.java)
                val info = wallet?.body?.data
                // Covers a null parse result, a reply with success false and one without
                // body.data. The toast shows msg, or empty text when there is no msg.
                if (wallet == null || !wallet.isSuccess || info == null) {
                    ToastUtil.toast(wallet?.msg ?: "")
                    return
                }
                // Concatenates the raw amount, so an amount of 12.5 reads 余额：12.5 元.
                findViewById<TextView>(R.id.balance_amount).text = "余额：" + info.amount + " 元"
                findViewById<RecyclerView>(R.id.balance_list).adapter =
                        object : BaseQuickAdapter<WalletInfo.Record, BaseViewHolder>(R.layout.item_balance_record, info.records ?: ArrayList()) {
                            override fun convert(helper: BaseViewHolder, item: WalletInfo.Record) {
                                helper.setText(R.id.record_title, item.title)
                                helper.setText(R.id.record_time, item.time)
                                helper.setText(R.id.record_money, item.amount)
                            }
                        }
            }

            // Any transport failure shows the generic net_error text; the error detail is not
            // shown.
            override fun onError(error: String?) {
                ToastUtil.toast(getString(R.string.net_error))
            }
        })
    }
}
