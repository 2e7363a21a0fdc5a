/*
 * Runs the bike-sharing panel that sits over the map in HomeMapActivity. It loads stations as map
 * markers and shows a station dialog when one is tapped. Before scanning it checks login, deposit
 * and balance, then opens a lock from the scanned QR code. It also keeps the riding panel in sync
 * with the server's current order and reacts to string pushes from RxBus. mCurrentOrderInfo
 * decides whether the riding or the scan view is shown, and loadingDialogopenBike is shown for
 * unlock and reload and closed when getCurrentOrder(true) finishes. Polling starts in
 * getCurrentOrder and stops in onPause, and the RxBus subscription made in onViewCreated is
 * disposed in onDestroy.
 */
package tech.syledex.etravel.ui.car.launch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_home_bike.*

import tech.syledex.etravel.ETravelApplication
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.bike.activity.DepositActivity
import tech.syledex.etravel.ui.bike.activity.FeedBackActivity
import tech.syledex.etravel.ui.bike.activity.LoginActivity
import tech.syledex.etravel.ui.bike.activity.QrcodeActivity
import tech.syledex.etravel.ui.bike.activity.TopUpActivity
import tech.syledex.etravel.ui.bike.domain.PushEndOrder
import tech.syledex.etravel.ui.bike.domain.home.CurrentOrderInfo
import tech.syledex.etravel.ui.bike.domain.home.HomebikeResult
import tech.syledex.etravel.ui.bike.domain.home.SiteListBean
import tech.syledex.etravel.ui.bike.domain.result.CurrentOrderResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.DialogUtils
import tech.syledex.etravel.util.GPSUtil
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxBus
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.ToolUtils
import tech.syledex.etravel.widget.BottomDialogView
import tech.syledex.etravel.widget.CommonDialog

/**
 * Implements Consumer<String> so the fragment itself can be passed to the RxBus subscribe call in
 * onViewCreated.
 */
class BikeFragment : BaseFragment(), View.OnClickListener, Consumer<String> {

    /**
     * Set in onAttach by a cast, so attaching to an activity that is not a HomeMapActivity throws
     * ClassCastException.
     */
    var mHomeMapActivity: HomeMapActivity? = null
    var commonDialog: CommonDialog? = null
    var subscribe: Disposable? = null
    /**
     * Assigned at the end of onViewCreated, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingDialogopenBike: Dialog
    /**
     * The latest order from the server, where null means no active ride. onResume uses it to
     * restore the riding panel at once, and the feedback button passes it to FeedBackActivity when
     * present.
     */
    var mCurrentOrderInfo: CurrentOrderInfo? = null
    var markers: ArrayList<Marker> = ArrayList()

    override fun bindView() = R.layout.fragment_home_bike

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mHomeMapActivity = activity as HomeMapActivity?
    }

    /**
     * 定时刷新订单的消息标识
     */
    private val refreshOrderMessage = 1

    /**
     * Removing before sending keeps at most one refresh message queued, even though both the
     * handler and getCurrentOrder's success path call this.
     */
    fun post() {
        mHandler.removeMessages(refreshOrderMessage)
        mHandler.sendEmptyMessageDelayed(refreshOrderMessage, 30 * 1000)
    }

    fun remove() {
        mHandler.removeMessages(refreshOrderMessage)
    }

    /**
     *   每30秒拉取一次当前订单
     */
    private val mHandler = object : Handler() {
        // Fetches the order quietly without the loading dialog, then re-arms itself. If the fetch
        // succeeds with an order, post() replaces that message, so only one poll stays pending
        // until onPause calls remove().
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            getCurrentOrder(false)
            this.sendEmptyMessageDelayed(refreshOrderMessage, 30 * 1000)
        }
    }


    /**
     * Writes route text into the distance and time views, which exist only once the view has been
     * created.
     */
    fun setTimeAndDistance(durationStr: Spanned?, distanceStr: String?) {
        distance.text = distanceStr
        time.text = durationStr
    }

    /**
     * The parameter is shadowed by a local that holds the value show() returns. The click listener
     * reads that local when tapped, closes the dialog and opens DepositActivity.
     */
    private fun showDeposit(mCommonDialog: CommonDialog?) {
        var mCommonDialog = mCommonDialog
        mCommonDialog = CommonDialog(mHomeMapActivity)
            .setTitle("无法用车")
            .setContent("未交纳押金")
            .setLeftViewVisible(View.GONE)
            .setRightButtonText("确定")
            .setRightButtonLinsener(View.OnClickListener {
                mCommonDialog?.dismiss()
                startActivity(Intent(mHomeMapActivity, DepositActivity::class.java))
            })
            .show()

    }

    /**
     * Same dialog shape as showDeposit, but the button opens TopUpActivity with fromType 1 and the
     * current balance as a Float.
     */
    private fun showBanlace(mCommonDialog: CommonDialog?) {
        var mCommonDialog = mCommonDialog
        mCommonDialog = CommonDialog(mHomeMapActivity)
            .setTitle("无法用车")
            .setContent("余额不足")
            .setLeftViewVisible(View.GONE)
            .setRightButtonText("确定")
            .setRightButtonLinsener(View.OnClickListener {
                mCommonDialog?.dismiss()
                startActivity(Intent(mHomeMapActivity, TopUpActivity::class.java).apply {
                    putExtra("fromType", 1)
                    putExtra("amount", LoginUtils.getInstance().getAmount().toFloat())
                })
            })
            .show()
    }

    override fun onClick(v: View?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept false until onResume sets it to true.
        userVisibleHint = false
        view.findViewById<View>(tech.syledex.etravel.R.id.upload).setOnClickListener {
            startActivity(Intent(activity, FeedBackActivity::class.java).apply {
                val mCurrentOrderInfo = this@BikeFragment.mCurrentOrderInfo
                if (mCurrentOrderInfo != null) {
                    putExtra("mCurrentOrderInfo", mCurrentOrderInfo)
                }
            })
        }
        subscribe = RxBus.get().toFlowable(String::class.java).subscribe(this)
        view.findViewById<View>(tech.syledex.etravel.R.id.ll)
            .setOnClickListener(this@BikeFragment)
        view.findViewById<View>(tech.syledex.etravel.R.id.naviview_root)
            .setOnClickListener(this@BikeFragment)
        // Checks run in order: not logged in opens LoginActivity; a deposit status other than "1"
        // shows the deposit dialog; a balance of 0 or less shows the top-up dialog. For example,
        // an amount of "0" becomes 0f, which fails the <= 0 test. Only when all three pass does it
        // start QrcodeActivity with request code 100.
        view.findViewById<View>(tech.syledex.etravel.R.id.scan_use_bike).setOnClickListener {
            if (!LoginUtils.getInstance().isAppLogin()) {
                startActivity(Intent(activity, LoginActivity::class.java))
                return@setOnClickListener
            }
            var mCommonDialog: CommonDialog? = null
            if ("1" != LoginUtils.getInstance().getDepositStatus()) {
                showDeposit(mCommonDialog)
                return@setOnClickListener
            }
            if (LoginUtils.getInstance().getAmount().toFloat() <= 0) {
                showBanlace(mCommonDialog)
                return@setOnClickListener
            }
            startActivityForResult(Intent(activity, QrcodeActivity::class.java), 100)
        }


        view.findViewById<View>(R.id.location).setOnClickListener {
            mHomeMapActivity?.toMylocation()
        }

        // Shows the loading dialog first, because getCurrentOrder(true) is what closes it in
        // onFinish.
        view.findViewById<View>(tech.syledex.etravel.R.id.bike_reload).setOnClickListener {
            if (loadingDialogopenBike != null && !loadingDialogopenBike!!.isShowing) {
                loadingDialogopenBike!!.show()
            }
            getCurrentOrder(true)
        }

        view.findViewById<View>(R.id.stop).setOnClickListener {
            mHomeMapActivity?.revert()
        }

        // Loads the station markers. This needs no loading dialog, so it can run before
        // loadingDialogopenBike is assigned below.
        getData()

        loadingDialogopenBike = DialogUtils.showLoadingDialog(activity, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not request code 100. The !! requires the returned
        // intent to carry a "qrcode" extra, or a NullPointerException is thrown.
        if (resultCode == 1000) {
            val qrcode = if (data != null) data.getStringExtra("qrcode") else null
            openBikeLock(hashMapOf<String, Any>("param" to qrcode!!))
        }
    }

    private fun openBikeLock(map: HashMap<String, Any>) {
        // On success the loading dialog stays open until getCurrentOrder(true) finishes. On
        // failure or a network error it is closed at once.
        HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.open, map, object : StringHttpCall() {
            // Parses the unlock response as MsgResponse. On success it switches the panel to
            // riding before the order details arrive, then calls getCurrentOrder(true) to fill
            // them in.
            override fun onSuccess(response: String) {
                val fromJson = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                if (fromJson.isSuccess) {
                    scan_use_bike.visibility = View.GONE
                    riding.visibility = View.VISIBLE
                    bike_reload.visibility = View.VISIBLE
                    getCurrentOrder(true)
                    // A message from the server is shown in preference to the default text, in
                    // both the success and the failure branch.
                    if (fromJson.msg == null) {
                        ToastUtil.toast("开锁成功")
                    } else {
                        ToastUtil.toast(fromJson.msg)
                    }
                } else {
                    loadingDialogopenBike!!.dismiss()
                    if (fromJson.msg == null) {
                        ToastUtil.toast("开锁失败")
                    } else {
                        ToastUtil.toast(fromJson.msg)
                    }
                }
            }

            override fun onError(response: String) {
                super.onError(response)
                loadingDialogopenBike.dismiss()
                ToastUtil.toast(getString(R.string.net_error))
            }

            override fun onStart() {
                if (loadingDialogopenBike != null && !loadingDialogopenBike!!.isShowing) {
                    loadingDialogopenBike!!.show()
                }
            }

            override fun onFinish() {
                super.onFinish()
            }
        })
    }

    /**
     * Stops the 30-second polling while hidden; onResume starts it again through getCurrentOrder.
     */
    override fun onPause() {
        super.onPause()
        remove()
    }

    /**
     * Marks the fragment visible and sets the panel from login state and the cached order for an
     * immediate display. It then asks the server for the current order, which may change the panel
     * again.
     */
    override fun onResume() {
        super.onResume()
        userVisibleHint = true
        if (LoginUtils.getInstance().isAppLogin()) {
            upload.visibility = View.VISIBLE

            if (mCurrentOrderInfo != null) {
                riding.visibility = View.VISIBLE
                bike_reload.visibility = View.VISIBLE
                scan_use_bike.visibility = View.GONE

                // The fee is shown with a yuan suffix, and cyclingTime is widened to Long for
                // ToolUtils.getFriendlyTimeNor.
                ride_money.text = "${mCurrentOrderInfo!!.chargeLabelValue}元"
                ride_time.text = ToolUtils.getFriendlyTimeNor(mCurrentOrderInfo!!.cyclingTime.toLong())
                bike_num.text = mCurrentOrderInfo!!.bikeCode
            }
        } else {
            upload.visibility = View.GONE
            riding.visibility = View.GONE
            bike_reload.visibility = View.GONE
            scan_use_bike.visibility = View.VISIBLE
        }
        getCurrentOrder(false)
    }

    /**
     * marker点击回调
     */
    fun onMarkerClick(m: Marker?) {
        // Only markers whose extra bundle holds a SiteListBean under "marker", as markerData
        // stores it, open the station dialog; other markers are ignored.
        if (m != null) {
            val extraInfo = m.extraInfo
            if (extraInfo.getSerializable("marker") is SiteListBean) {
                var mSiteListBean: SiteListBean = extraInfo.getSerializable("marker") as SiteListBean
                showCommDialog(mSiteListBean, m)

            }
        }
    }

    /**
     * Builds the station dialog. Its fields are filled in the ViewCreate callback, and the window
     * is then sized from the screen width once show() has run.
     */
    private fun showCommDialog(mSiteListBean: SiteListBean, m: Marker?) {
        var dialogView: View? = null
        commonDialog = CommonDialog(mHomeMapActivity, R.layout.dialog_home_bike)
        commonDialog!!.onViewCreate(object : CommonDialog.ViewCreate {
            override fun viewCreate(element: View) {
                dialogView = element
                val df = DecimalFormat("#0.00")
                // The result of ToolUtils.getDistance is divided by 1000 and shown as kilometres
                // with two decimals, so 1500 gives "距离1.50公里".
                val distance = (ToolUtils.getDistance(mHomeMapActivity!!.currentLat, mHomeMapActivity!!.currentLng,
                        mSiteListBean.latitude!!, mSiteListBean.longitude!!) / 1000)
                val requestOptions = RequestOptions()
                requestOptions.error(R.mipmap.ic_bk_home_pile_default)
                requestOptions.placeholder(R.mipmap.ic_bk_home_pile_default)

                element.findViewById<TextView>(R.id.site_text).text = mSiteListBean.siteName
                element.findViewById<TextView>(R.id.text_distance).text = String.format("距离%s公里", df.format(distance))
                element.findViewById<TextView>(R.id.can_ride_count).text = String.format("共%s辆车可骑行", mSiteListBean.leisureBike)
                element.findViewById<TextView>(R.id.can_empty_count).text = String.format("空闲车桩%s个", mSiteListBean.leisurePile)

                element.findViewById<View>(R.id.cancel).setOnClickListener { commonDialog!!.dismiss() }
                // Reads the bean again from the marker rather than the parameter. Its coordinates
                // are already bd09 because markerData converted them, so the Gaode route converts
                // them to GPS84 while the Baidu map gets them unchanged.
                element.findViewById<View>(R.id.navai).setOnClickListener(View.OnClickListener {
                    val extraInfo = m?.getExtraInfo()
                    val mSiteListBean = extraInfo?.getSerializable("marker") as SiteListBean
                    commonDialog!!.dismiss()
                    if (mSiteListBean.latitude != null && mSiteListBean.longitude != null) {
                        val bottomDialogView = BottomDialogView(mHomeMapActivity!!, R.style.MyDialog,
                                R.layout.dialog_bottom_navi)
                        bottomDialogView.show()
                        bottomDialogView.findViewById<TextView>(R.id.bike_gaode).setOnClickListener(View.OnClickListener {
                            bottomDialogView.dismiss()
                            val gaodes = GPSUtil.bd09_To_gps84(mSiteListBean.latitude!!, mSiteListBean.longitude!!)
                            ToolUtils.toGaoDeRoute("1", gaodes[0].toString(), gaodes[1].toString(), mSiteListBean.siteName)
                        })
                        bottomDialogView.findViewById<TextView>(R.id.bike_baidu).setOnClickListener(View.OnClickListener {
                            bottomDialogView.dismiss()
                            ToolUtils.goToBaiduMap(mSiteListBean.latitude!!, mSiteListBean.longitude!!, mSiteListBean.siteName)
                        })
                    } else {
                        ToastUtil.toast("无站点信息")
                    }
                })
                // The photo loads asynchronously and is written through the captured dialogView
                // with rounded corners. The error and placeholder options built above are never
                // applied to this request.
                Glide.with(this@BikeFragment).load(mSiteListBean.siteImagePath)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                dialogView?.findViewById<ImageView>(tech.syledex.etravel.R.id.site_photo)
                                        ?.setImageBitmap(ToolUtils.GetRoundedCornerBitmap(resource, activity))
                            }

                        })
            }
        })
        commonDialog!!.show()
        val dialog = commonDialog!!.dialog
        val window = dialog.window
        val attributes = window.attributes
        // Width is 80% of the screen and height keeps a 674:254 ratio. On a 1080-pixel screen that
        // gives 864 wide and about 325.6, cut to 325, tall.
        val windowWidth = ScreenUtils.getScreenWidth() * 0.8
        val windowHeight = windowWidth / 674 * 254
        attributes?.width = windowWidth.toInt()
        // -2 is WRAP_CONTENT, so the window's height follows its content, while the inner layout
        // tl gets the computed size.
        attributes?.height = -2
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        dialog.window.attributes = attributes
        val rl = dialog.findViewById<RelativeLayout>(R.id.tl)
        val params = rl.layoutParams
        params.height = windowHeight.toInt()
        params.width = windowWidth.toInt()
        rl.layoutParams = params
    }

    /**
     * Fetches every station. On success it redraws the markers and calls the host's revert(); on
     * failure it toasts the server message.
     */
    fun getData() {
        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getAllSteInfo, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val fromJson = GsonUtils.getInstance().fromJson<HomebikeResult>(response, HomebikeResult::class.java)
                if (fromJson.isSuccess) {
                    markerData(fromJson)
                    mHomeMapActivity?.revert()
                } else {
                    ToastUtil.toast(fromJson.msg)
                }
            }
        })
    }

    /**
     * isOpenBike only controls whether the loading dialog is closed in onFinish. Success with an
     * order shows the riding panel and schedules the next poll. Success without an order shows the
     * scan button but leaves any pending poll in place. A failed result also clears the cached
     * order. A network error just schedules a retry in 30 seconds.
     */
    fun getCurrentOrder(isOpenBike: Boolean) {
        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getCurrentOrder, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val fromJson = GsonUtils.getInstance().fromJson<CurrentOrderResult>(response, CurrentOrderResult::class.java)
                if (fromJson.isSuccess && fromJson.body != null) {
                    mCurrentOrderInfo = fromJson.body.data
                    if (mCurrentOrderInfo != null) {
                        riding.visibility = View.VISIBLE
                        bike_reload.visibility = View.VISIBLE
                        scan_use_bike.visibility = View.GONE
                        ride_money.text = "${mCurrentOrderInfo!!.chargeLabelValue}元"
                        ride_time.text = ToolUtils.getFriendlyTimeNor(mCurrentOrderInfo!!.cyclingTime.toLong())
                        bike_num.text = mCurrentOrderInfo!!.bikeCode
                        post()
                    } else {
                        riding.visibility = View.GONE
                        bike_reload.visibility = View.GONE
                        scan_use_bike.visibility = View.VISIBLE
                    }
                } else {
                    mCurrentOrderInfo = null
                    riding.visibility = View.GONE
                    bike_reload.visibility = View.GONE
                    scan_use_bike.visibility = View.VISIBLE
                }
            }

            override fun onError(response: String) {
                super.onError(response)
                post()
            }

            override fun onFinish() {
                super.onFinish()
                if (isOpenBike) {
                    if (loadingDialogopenBike != null) {
                        loadingDialogopenBike!!.dismiss()
                    }
                }
            }
        })
    }


    /**
     * An empty or missing station list leaves the existing markers alone; otherwise the host
     * removes all markers before new ones are added.
     */
    private fun markerData(fromJson: HomebikeResult) {
        val body = fromJson.body
        if (body != null && body.data.size > 0) {
            mHomeMapActivity?.removeAllMarker()
            for (data in body.data) {
                if (data != null && data.latitude != null && data.longitude != null) {
                    // Converts GCJ-02 to BD-09 (index 0 latitude, index 1 longitude) and writes
                    // the result back into the bean. Both the marker and the stored bundle
                    // therefore carry BD-09 coordinates, so calling this twice on the same beans
                    // would convert them twice.
                    val bd09: DoubleArray = GPSUtil.gcj02_To_Bd09(data.latitude!!, data.longitude!!)
                    data.latitude = bd09[0]
                    data.longitude = bd09[1]
                    val latLng = LatLng(data.latitude!!, data.longitude!!)
                    //构建Marker图标
                    val bitmap = BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_bike_home_maker)
                    //构建MarkerOption，用于在地图上添加Marker
                    val option = MarkerOptions()
                            .position(latLng)
                            .zIndex(9)
                            .icon(bitmap)
                            .draggable(true)
                    //在地图上添加Marker，并显示
                    val overlay = mHomeMapActivity!!.addOverlay(option) as Marker
                    //设置Marker的信息为传过来的对象
                    val bundle = Bundle()
                    bundle.putSerializable("marker", data)
                    overlay.extraInfo = bundle
                    markers.add(overlay)
                }
            }
        }
    }

    /**
     * Removes only the markers this fragment recorded in markers, then empties the list.
     */
    fun removeMarkers() {
        for (marker in markers) {
            marker.remove()
        }
        markers.clear()
    }

    /**
     * Disposes the RxBus subscription so pushes stop reaching a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (subscribe != null) {
            if (!subscribe!!.isDisposed) subscribe!!.dispose()
        }
    }

    override fun accept(s: String?) {
        // Switches to the host's UI thread before touching views; with no host attached the push
        // is dropped.
        mHomeMapActivity?.runOnUiThread(Runnable {
            if (!TextUtils.isEmpty(s)) {
                try {
                    // Blank messages, JSON that parses to null and any parse or handling exception
                    // are silently ignored.
                    val content = GsonUtils.getInstance().fromJson(s!!, PushEndOrder::class.java)
                            ?: return@Runnable
                    // expired is compared with the current epoch time in whole seconds, so a push
                    // expiring at second 1000 is handled at second 999 but not at 1000.
                    if (System.currentTimeMillis() / 1000 < content.expired) {
                        // Type "1" shows the message and resets the panel to the scan view. Type
                        // "3" tells the host there is news. Type "2" is acted on only when its
                        // code differs from the current app token: it stores the message, signs
                        // out through onOauth401, re-runs onResume to redraw the logged-out panel
                        // and asks the host to refresh.
                        if ("1" == content.type) {
                            ToastUtil.toast(content.message)
                            riding.visibility = View.GONE
                            bike_reload.visibility = View.GONE
                            scan_use_bike.visibility = View.VISIBLE
                        } else if ("3" == content.type) {
                            mHomeMapActivity?.hasNewsMsg()
                        } else if ("2" == content.type && content.code != LoginUtils.getInstance().getAppToken()) {
                            LoginUtils.getInstance().setMsg(content.message)
                            (Utils.getApp() as ETravelApplication).onOauth401()
                            onResume()
                            mHomeMapActivity?.reflash()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        })

    }

    companion object {
        /**
         * Returns a new instance with no arguments; all state is loaded after attaching.
         */
        fun getInstence(): Fragment {
            return BikeFragment()
        }
    }
}
