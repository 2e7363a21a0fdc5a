/*
 * Loads the user's orders that can be invoiced, shows them through BillOrderAdapter, and submits
 * the ticked ones as an invoice request from the confirm menu item. Both requests send the login
 * token and parse the JSON reply with Gson off the main thread. Results are handled on the main
 * thread, and each subscription is added to disposables. After a successful submit, the selection
 * is cleared and loadData runs again.
 */
package tech.syledex.etravel.ui.car.me.billorder.create

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.dto.OrderListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class BillOrderListFragment : LCEBaseFragment() {

    /**
     * Created in onViewCreated, and both doAddBill and showData use it, so they must not run
     * before the view exists.
     */
    private lateinit var adapter: BillOrderAdapter

    companion object {
        fun instance(): BillOrderListFragment = BillOrderListFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BillOrderAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.content)
        recyclerView.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("根据订单开票")
        showTitleBackButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_confirm, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the confirm item is handled here, and every other item goes to the superclass.
        if (item?.itemId == R.id.action_confirm) {
            doAddBill()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // 提交开票申请
    private fun doAddBill() {
        // An empty selection stops here with a toast and makes no network call.
        if (adapter.selects.size < 1) {
            ToastUtil.toast("未选择订单")
            return
        }
        // Joins the ids with commas and no spaces, adding a separator only before the second and
        // later ids; for example, ["a1", "b2"] becomes "a1,b2".
        val sb = StringBuilder()
        adapter.selects.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(it)
        }
        // Dismissed in both the success and the error callback.
        loadingDialog.show()

        val disposable = NetworkClient.instance.api.addBillUsingPOST(
                sb.toString(),
                LoginUtils.getInstance().token()
        )
                .map {
                    GsonUtils.getInstance().fromJson(it, MsgResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the ticked ids are cleared and the list reloads, so it reflects
                    // the new bill state.
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.msg)
                    adapter.selects.clear()
                    loadData()
                }, {
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.message ?: "")
                })
        disposables.add(disposable)
    }

    override fun loadData() {
        showLoading()

        val disposable = NetworkClient.instance.api.findBillOrderListUsingPOST(
                LoginUtils.getInstance().token()
        )
                .map {
                    GsonUtils.getInstance().fromJson(it, OrderListResponse::class.java)
                }
                .map {
                    // A null body, a null list or an empty list becomes an error with the message
                    // 暂无订单 (no orders), so the screen goes to showError instead of showing an
                    // empty list.
                    if ((it.body?.list?.size ?: 0) <= 0) {
                        throw RuntimeException("暂无订单")
                    }
                    return@map it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    // The body is non-null here because the map step above has already rejected a
                    // missing body.
                    showData(it.body.list)
                }, {
                    showError(it)
                })
        disposables.add(disposable)
    }

    /**
     * Only the list is replaced, and selects is left as it is, so ids ticked before a plain reload
     * stay ticked if those orders come back.
     */
    private fun showData(list: ArrayList<Order>) {
        adapter.list = list
        adapter.notifyDataSetChanged()
    }
}
