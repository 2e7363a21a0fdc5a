/*
 * Lists the orders of the car held in Constants.managementCar and lets a manager confirm a pickup,
 * a return or a forced return for each one. Each state change is sent to the server along with the
 * device's latest Baidu location. A LocationClient started in onCreate keeps the latitude and
 * longitude fields updated through a listener, and the update requests read those fields. loadData
 * fetches and parses the list on the io scheduler, and an empty list is treated as an error. Each
 * row action opens a confirmation dialog before the matching request runs. A successful request
 * changes the Order in place and refreshes the adapter, and every subscription goes into the base
 * class's disposables.
 */
package tech.syledex.etravel.ui.management.carOrder

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.data.Order
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.dto.OrderListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.LCEBaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class CarOrderFragment : LCEBaseFragment() {

    override fun bindView(): Int = R.layout.fragment_management_car_order

    companion object {
        fun instance(): CarOrderFragment {
            return CarOrderFragment()
        }
    }

    /**
     * Assigned in onViewCreated, so showData and the update callbacks must run after that point or
     * this access throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: CarOderAdapter

    /**
     * Holds the last location fix and stays 0.0 until the listener receives one, so zeros are what
     * gets sent until then.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    private var mLocationClient: LocationClient? = null
    private val myListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            println(location)
            // A null location resets both coordinates to 0.0 rather than keeping the previous fix.
            latitude = location?.latitude ?: 0.0
            longitude = location?.longitude ?: 0.0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The client is created here and stopped only in onDestroy, so location updates cover the
        // fragment's whole lifetime and not just the time its view exists.
        mLocationClient = LocationClient(context)


        mLocationClient?.registerLocationListener(myListener)

        mLocationClient?.locOption?.setCoorType("bd09ll") //返回国测局经纬度坐标系 ：gcj02 返回百度墨卡托坐标系 ：bd09 返回百度经纬度坐标系 ：bd09ll

        mLocationClient?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.stop()
    }

    override fun loadData() {
        showLoading()
        val disposable = NetworkClient.instance.api
                .findOrderListByCarUsingPOST(Constants.managementCar?.id, LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, OrderListResponse::class.java) }
                .map(RxUtils.checkResponse())
                .map {
                    // A missing or empty list is turned into an error so that showError displays
                    // the "no orders" message instead of an empty content view.
                    if ((it.body?.list?.size ?: 0) < 1) throw RuntimeException("无订单")
                    else it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showContent()
                    // body and list cannot be null here, because the previous step throws when
                    // either is missing.
                    showData(it.body.list)
                }, {
                    showError(it)
                })
        disposables.add(disposable)
    }

    private fun showData(list: ArrayList<Order>) {
        // Replaces the whole list and redraws every row.
        adapter.list = list
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three row callbacks cover pickup, normal return and forced return, and the last two
        // share doBackCar, which differs only by the forced flag.
        adapter = CarOderAdapter(object : CarOderAdapter.OnItemListener {
            override fun onGetCar(order: Order) {
                doGetCar(order)
            }

            override fun onBackCar(order: Order) {
                doBackCar(order, false)
            }

            override fun onBackCar2(order: Order) {
                doBackCar(order, true)
            }

        })

        val recycler = this.view!!.findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = adapter
    }

    private fun doGetCar(order: Order) {

        // If the fragment is detached, activity is null and the function returns without showing a
        // dialog.
        MaterialDialog.Builder(activity ?: return)
                .title("温馨提示")
                .content("将对车牌号为${order.carid.carNum}，订单号为${order.oid}的汽车进行取车操作")
                .positiveText("确认")
                .onPositive { dialog, which -> doGetCarReal(order) }
                .show()

    }

    private fun doGetCarReal(order: Order) {
        // Dismissed in both the success and the error branch, so the dialog never stays open after
        // the request ends.
        loadingDialog.show()

        // State "1" marks a pickup, the forced flag is always "false", and the coordinates go as
        // strings with longitude first.
        val disposable = NetworkClient.instance.api
                .updateOrderStateUsingPOST(order.carid.id, order.id, "1", LoginUtils.getInstance().token(), "false",longitude.toString(), latitude.toString())
                .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    // Changes the in-memory order so the row shows its new state without a reload,
                    // and CarOrderViewHolder maps "1" to its picked-up label.
                    order.orderState = "1"
                    adapter.notifyDataSetChanged()
                    ToastUtil.toast(it.msg)
                }, {
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.message ?: "")
                })
        disposables.add(disposable)
    }

    private fun doBackCar(order: Order, forced: Boolean) {

        // The action text only changes the dialog wording, while the flag itself is sent to the
        // server.
        val action = if (forced) "强制还车" else "还车"

        MaterialDialog.Builder(activity ?: return)
                .title("温馨提示")
                .content("将对车牌号为${order.carid.carNum}，订单号为${order.oid}的汽车进行${action}操作")
                .positiveText("确认")
                .onPositive { dialog, which -> doBackCarReal(order,forced) }
                .show()

    }

    private fun doBackCarReal(order: Order, forced: Boolean) {
        loadingDialog.show()

        val disposable = NetworkClient.instance.api
                .updateOrderStateUsingPOST(order.carid.id, order.id, "3", LoginUtils.getInstance().token(), forced.toString(),longitude.toString(), latitude.toString())
                .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    order.orderState = "3"
                    adapter.notifyDataSetChanged()
                    ToastUtil.toast(it.msg)
                }, {
                    loadingDialog.dismiss()
                    ToastUtil.toast(it.message ?: "")
                })
        disposables.add(disposable)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("车辆订单")
        showTitleBackButton()
    }

}
