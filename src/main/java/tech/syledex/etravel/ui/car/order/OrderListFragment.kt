/*
 * Fetches the logged-in user's orders and shows them through OrderListAdapter, switching the base
 * fragment between loading, content and error views. loadOrders posts the token, parses the JSON
 * reply into OrderListResponse and checks it on an io thread, then hands the list to showData on
 * the main thread; any failure goes to showError. The subscription is added to disposables.
 */
package tech.syledex.etravel.ui.car.order

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.blankj.utilcode.util.ConvertUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.dto.OrderListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils

class OrderListFragment : LCEBaseFragment() {

    private lateinit var adapter: OrderListAdapter

    companion object {
        fun instance(): OrderListFragment {
            return OrderListFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = OrderListAdapter()
        requireView().findViewById<RecyclerView>(R.id.content).adapter = adapter
        // Four dp of padding on the left, top and right, and none at the bottom.
        requireView().findViewById<RecyclerView>(R.id.content).setPadding(ConvertUtils.dp2px(4f), ConvertUtils.dp2px(4f), ConvertUtils.dp2px(4f), 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showTitleBackButton()
        setTitle("订单管理")
    }

    override fun loadData() {
        showLoading()
        loadOrders()
    }

    private fun loadOrders() {
        val token = LoginUtils.getInstance().token()
        val disposable = NetworkClient.instance.api
                .findAllOrderListUsingPOST(token)
                .map { GsonUtils.getInstance().fromJson(it, OrderListResponse::class.java) }
                .map(RxUtils.checkResponse())
                .map {
                    // An errorCode of "0" means success; any other code becomes an exception that
                    // carries the server's msg and is routed to showError.
                    if (it.errorCode != "0") throw RuntimeException(it.msg)
                    val size = it.body?.list?.size ?: 0
                    // A missing or empty list is also turned into an error, so the error view is
                    // shown instead of an empty list.
                    if (size <= 0) throw RuntimeException("暂无订单")
                    return@map it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    showContent()
                    // The !! holds because the map step above already rejected a null body or
                    // list.
                    showData(it.body!!.list)
                }, object : RxUtils.ProcessErrorConsumer() {
                    override fun onError(t: Throwable) {
                        showError(t)
                    }
                })
        disposables.add(disposable)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads without showLoading, so the current view stays until the reply arrives.
        loadOrders()
    }

    private fun showData(list: ArrayList<Order>) {
        adapter.list = list
        adapter.notifyDataSetChanged()
    }
}
