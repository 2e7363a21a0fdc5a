/*
 * Fetches the cars free at a branch during a time window and lets the user choose one. The Bundle
 * given to instance must hold all three string arguments. loadData reads them, runs the request on
 * an IO thread, parses the JSON, treats a missing or empty newCar list as an error, and shows the
 * content or the error on the main thread. The confirm menu action copies the adapter's choice
 * into Constants.selectCar and closes the activity.
 */
package tech.syledex.etravel.ui.car.order.chooseCar

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Car
import tech.syledex.etravel.dto.CarListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

class ChooseCarFragment : LCEBaseFragment() {

    companion object {
        fun instance(args: Bundle?): ChooseCarFragment {
            return ChooseCarFragment().apply { arguments = args }
        }

        const val ARGS_BRANCH_ID = "args_branch_id"
        const val ARGS_START_TIME = "args_start_time"
        const val ARGS_END_TIME = "args_end_time"
    }

    /**
     * Lateinit and set in onViewCreated, so showData and the confirm action must not run before
     * that.
     */
    private lateinit var adapter: ChooseCarAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ChooseCarAdapter()
        val content = getView()!!.findViewById<RecyclerView>(R.id.content)
        content.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("车型选择")
        showTitleBackButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_confirm, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_confirm -> {
                // Stays null if the user confirms without tapping a row.
                Constants.selectCar = adapter.selectCar
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun loadData() {
        // If any of the three arguments is missing, loading stops quietly, before showLoading, so
        // no request is sent.
        val startTime = arguments?.getString(ARGS_START_TIME) ?: return
        val endTime = arguments?.getString(ARGS_END_TIME) ?: return
        val branchId = arguments?.getString(ARGS_BRANCH_ID) ?: return

        showLoading()
        val disposable = NetworkClient.instance.api
                //查询某个时间段内是否有空车
                .findCarUsingPOST(startTime, endTime, "true", branchId, LoginUtils.getInstance().token())

                //解析结果
                .map { GsonUtils.getInstance().fromJson<CarListResponse>(it, CarListResponse::class.java) }
                .map {
                    // A null body or null newCar counts as size 0. For an empty list, size is 0,
                    // the throw reaches the error callback, and showError gets the "暂无车辆"
                    // exception.
                    val size = it.body?.newCar?.size ?: 0
                    if (size <= 0) {
                        throw RuntimeException("暂无车辆")
                    }
                    it
                }

                //在IO线程执行请求
                .subscribeOn(Schedulers.io())
                //在主线程接受结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: CarListResponse ->
                    showContent() //显示内容
                    // body and newCar are non-null here, because the size check above throws for
                    // either null.
                    showData(t.body.newCar) // 显示数据
                }, { e ->
                    showError(e)
                })

        // Adding the subscription to disposables keeps it with the fragment's other subscriptions.
        disposables.add(disposable)
    }

    private fun showData(newCar: ArrayList<Car>) {
        // The earlier selectCar is not cleared when the list is replaced.
        adapter.list = newCar
        adapter.notifyDataSetChanged()
    }
}
