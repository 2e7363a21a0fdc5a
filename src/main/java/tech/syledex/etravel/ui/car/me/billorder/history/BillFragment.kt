/*
 * Fetches the user's invoice history and shows it in the content RecyclerView, with the title
 * "开票历史记录" (invoice history). onViewCreated first attaches a BillAdapter to the view. loadData
 * then requests bills with the login token and parses the JSON into BillResponse on an IO thread.
 * Back on the main thread, it either hands the list to the adapter through showData or passes the
 * failure to showError. An empty result is turned into an error, so the error state is shown
 * instead of an empty list.
 */
package tech.syledex.etravel.ui.car.me.billorder.history

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.data.Bill
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.BillResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

class BillFragment : LCEBaseFragment() {

    /**
     * Because this is lateinit, showData throws if it runs before onViewCreated assigns the
     * adapter.
     */
    private lateinit var adapter: BillAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = BillAdapter()

        val fContent = this.view!!.findViewById<RecyclerView>(R.id.content)
        fContent.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("开票历史记录")
        showTitleBackButton()
    }

    /*实现加载数据*/
    override fun loadData() {
        showLoading()

        val disposable = NetworkClient.instance.api
                .findBillUsingPOST(LoginUtils.getInstance().token())
                .map({ GsonUtils.getInstance().fromJson(it, BillResponse::class.java) })
                .map({
                    val size = it.body?.list?.size ?: 0

                    // Throwing inside map routes to the error callback below. A missing or empty
                    // list therefore reaches showError as "暂无开票历史" (no invoice history yet).
                    if (size <= 0) {
                        throw RuntimeException("暂无开票历史")
                    }
                    it
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    val list: ArrayList<Bill> = it.body.list
                    showData(list)
                    val size: Int = it.body.list.size
                    println(size)
                }, {
                    showError(it)
                })
        disposables.add(disposable)
    }


    /**
     * Replaces the whole list and redraws every row, with no per-item change tracking.
     */
    private fun showData(list: ArrayList<Bill>) {
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun instance() = BillFragment()
    }
}
