/*
 * Shows the car-booking panel over the host activity's map: it loads branches, a dictionary and an
 * optional setmeal over the network, drops a marker per branch, and collects pickup and return
 * date and time from picker dialogs. Loads run on the io scheduler, deliver on the main thread and
 * are added to disposables. Branch and setmeal choices are shared through Constants, which the
 * booking button reads before launching order creation. setupSetmeal must run after any change to
 * haveSetmeal, isSelectSetmeal or setmeal to keep the pricing buttons and return-time fields
 * consistent.
 */
package tech.syledex.etravel.ui.car.launch

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_launch.*

import tech.syledex.etravel.R
import tech.syledex.etravel.data.BranchMapMarker
import tech.syledex.etravel.data.Setmeal
import tech.syledex.etravel.dto.BranchList
import tech.syledex.etravel.dto.BranchListResponse
import tech.syledex.etravel.dto.DictValueListResponse
import tech.syledex.etravel.dto.MealListResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.CommonUtils
import tech.syledex.etravel.util.Configure
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class CarFragment : BaseFragment() {
    /**
     * Null when the host is not a HomeMapActivity; every map call goes through a safe call on this
     * field.
     */
    private var homeMapActivity: HomeMapActivity? = null
    /**
     * One shared icon descriptor reused for every branch marker.
     */
    private val bdBranch = BitmapDescriptorFactory.fromResource(R.mipmap.ic_branch)
    /**
     * Pairs each branch with its map marker so marker clicks can be mapped back to a branch and
     * old markers removed on reload.
     */
    private val branchMapMarkerList = ArrayList<BranchMapMarker>()
    /**
     * Last non-null branch response; also supplies the city list for the city dialog and is tested
     * in onRestart to decide whether to reload.
     */
    private var branchListData: BranchList? = null
    private var setmeal: Setmeal? = null
    /**
     * True only after loadSetmeal found at least one usable setmeal; controls whether the two
     * pricing buttons are shown at all.
     */
    private var haveSetmeal = false
    /**
     * Which pricing button is highlighted; when true the booking uses the setmeal's end time
     * instead of the picked return time.
     */
    private var isSelectSetmeal = false

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        homeMapActivity = activity as? HomeMapActivity
    }

    override fun bindView() = R.layout.fragment_launch

    /**
     * Branches are reloaded every time the fragment becomes visible, so markers are rebuilt
     * through showData.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadData()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_city.setOnClickListener {
            val activity = this.activity ?: return@setOnClickListener
            // No dialog is shown until a branch response with a non-null city list has arrived.
            branchListData?.city?.let {
                MaterialDialog.Builder(activity).title("切换城市")
                        .items(it)
                        .itemsCallback { _, _, _, text ->
                            changeCity(text)
                        }
                        .show()
            }
        }

        // 开始预定
        btn_start_booking.setOnClickListener {
            // Checks run in order: login, then a selected branch, then the three time rules; the
            // first failure shows its message and stops.
            if (!LoginUtils.getInstance().isAppLogin()) {
                ContainerActivity.startLogin(context)
                return@setOnClickListener
            }
            val branch = Constants.selectBranch
            if (branch == null) {
                ToastUtil.toast("请选择网点")
                return@setOnClickListener
            }
            // Joins the date text, a space, the HH:mm text and ":00", e.g. 07:05 becomes "...
            // 07:05:00".
            var startTime = btn_start_date_time.text.toString() + " " + btn_start_time.text.toString() + ":00"
            var endTime = btn_end_date_time.text.toString() + " " + btn_end_time.text.toString() + ":00"
            // Pickup must be later than now and within 24 hours, and return must be later than
            // pickup; the return fields are checked even when hidden in setmeal mode.
            if (!CommonUtils.checkStartTime(startTime)) {
                ToastUtil.toast("取车时间需要大于当前时间")
                return@setOnClickListener
            }
            if (!CommonUtils.checkTimeWithin24(startTime)) {
                ToastUtil.toast("行程开始时间需在24小时内")
                return@setOnClickListener
            }
            if (!CommonUtils.checkEndTime(startTime, endTime)) {
                ToastUtil.toast("还车时间需要大于取车时间")
                return@setOnClickListener
            }
            // Replaces the validated return time with the setmeal's end time, or an empty string
            // if setmeal is null.
            if (isSelectSetmeal) {
                endTime = setmeal?.endTime ?: ""
            }

            // 初始化定单数据
            Constants.initBookingData(startTime, endTime, checkbox_is_limit_area.isChecked)
            // Constants.initBookingData has already been called with the same times and the
            // limit-area checkbox, so booking state is set before the order screen opens.
            ContainerActivity.launchCreateOrder(context, startTime, endTime, branch.id, branch.name, branch.site)
        }

        // 取车日期
        btn_start_date_time.text = CommonUtils.getNowDate()
        btn_start_date_time.setOnClickListener {
            // The text is split into year, month and day; the month is decremented because the
            // picker takes a zero-based month.
            val date = CommonUtils.getDateFromString(btn_start_date_time.text.toString())
            val dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var month = "${monthOfYear + 1}"
                var day = "$dayOfMonth"
                // Pads to two digits: month index 2 with day 5 gives "03" and "05", so the text
                // becomes year-03-05; index 8 and above already give two digits.
                if (monthOfYear < 9) {
                    month = "0$month"
                }
                if (dayOfMonth < 10) {
                    day = "0$day"
                }
                val date = "$year-$month-$day"
                btn_start_date_time.text = date
            }, date[0].toInt(), date[1].toInt() - 1, date[2].toInt())
            dpd?.vibrate(false)
            dpd?.show(activity?.fragmentManager, "")
        }
        // 还车日期
        btn_end_date_time.text = CommonUtils.getDefaultEndDate()
        btn_end_date_time.setOnClickListener {
            val date = CommonUtils.getDateFromString(btn_end_date_time.text.toString())
            val dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var month = "${monthOfYear + 1}"
                var day = "$dayOfMonth"
                if (monthOfYear < 9) {
                    month = "0$month"
                }
                if (dayOfMonth < 10) {
                    day = "0$day"
                }
                val date = "$year-$month-$day"
                btn_end_date_time.text = date
            }, date[0].toInt(), date[1].toInt() - 1, date[2].toInt())
            dpd?.vibrate(false)
            dpd?.show(activity?.fragmentManager, "")
        }
        // 取车时间
        btn_start_time.text = CommonUtils.getNowTime()
        btn_start_time.setOnClickListener {
            // The current HH:mm text seeds the picker with its hour and minute, in 24-hour mode.
            val time = CommonUtils.getTimeFromString(btn_start_time.text.toString())
            val dpd = TimePickerDialog.newInstance(TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                val hour = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                val min = if (minute < 10) "0$minute" else "$minute"
                btn_start_time.text = "$hour:$min"
            }, time[0].toInt(), time[1].toInt(), true)
            dpd?.vibrate(false)
            dpd?.show(activity?.fragmentManager, "")
        }
        // 还车时间
        btn_end_time.text = CommonUtils.getDefaultEndTime()
        btn_end_time.setOnClickListener {
            val time = CommonUtils.getTimeFromString(btn_end_time.text.toString())
            val dpd = TimePickerDialog.newInstance(TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                val hour = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
                val min = if (minute < 10) "0$minute" else "$minute"
                btn_end_time.text = "$hour:$min"
            }, time[0].toInt(), time[1].toInt(), true)
            dpd?.vibrate(false)
            dpd?.show(activity?.fragmentManager, "")
        }
        // 定位
        btn_position.setOnClickListener {
            showPosition()
        }

        // 标准价格
        btn_start_car.setOnClickListener {
            // Standard pricing clears the shared setmeal choice.
            isSelectSetmeal = false
            Constants.selectSetmeal = null
            setupSetmeal()
        }
        // 套餐价格
        btn_set_meal.setOnClickListener {
            // This button is only visible when haveSetmeal is true, so setmeal has been loaded
            // when it is chosen.
            isSelectSetmeal = true
            Constants.selectSetmeal = setmeal
            setupSetmeal()
        }
        // Runs before any setmeal has loaded, so both pricing buttons start hidden.
        setupSetmeal()
        // Rotation and tilt gestures are turned off and the my-location layer turned on while this
        // panel is shown.
        homeMapActivity?.setRotateGesturesEnabled(false)
        homeMapActivity?.setOverlookingGesturesEnabled(false)
        homeMapActivity?.isMyLocationEnabled(true)
    }

    // 点击marker 弹出网点位置信息
    fun onMarkerClick(marker: Marker?) {
        // Every entry is checked; each whose marker equals the clicked one becomes the selected
        // branch and gets an info window at its position.
        for (branchMarker in branchMapMarkerList) {
            if (branchMarker.marker == marker) {
                Constants.selectBranch = branchMarker.branch
                showMapInfoWindow(CommonUtils.getLatlng(branchMarker.branch), branchMarker.branch.name)
            }
        }
    }

    // 回到我的位置
    private fun showPosition() {
        homeMapActivity?.toMylocation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears any branch selected earlier before loading branches again.
        Constants.selectBranch = null
        loadData()
        loadDict()
        // Setmeals are requested only when the logged-in user's clienType equals "0"; otherwise
        // the pricing buttons stay hidden.
        if (LoginUtils.getInstance().getUdata()?.clienType == "0") {
            loadSetmeal()
        }
    }

    // 加载字典参数
    private fun loadDict() {
        // Errors are ignored, so a failed load leaves Configure.getDict() as it was and onRestart
        // retries when it is null.
        val disposable = NetworkClient.instance.api.findDictUsingPOST("appconst", LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, DictValueListResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Configure.saveDict(it.body)
                }, {
                })
        disposables.add(disposable)
    }


    // 加载网点数据
    private fun loadData() {
        // Uses a fixed city string and skips checkResponse; failures are only printed, leaving any
        // existing markers in place.
        val disposable = NetworkClient.instance.api.branchListUsingPOST(LoginUtils.getInstance().token(), "青岛")
                .map { GsonUtils.getInstance().fromJson(it, BranchListResponse::class.java) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showData(it.body)
                }, {
                    it.printStackTrace()
                })
        disposables.add(disposable)
    }

    // 加载套餐
    private fun loadSetmeal() {
        val disposable = NetworkClient.instance.api.findUsableSetmealUsingPOST("青岛", LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, MealListResponse::class.java) }
                .map(RxUtils.checkResponse())
                .map {
                    // An empty or missing list throws, which routes to the error handler below
                    // rather than delivering null.
                    if (it.body?.list?.size ?: 0 > 0) it.body?.list?.get(0) else throw RuntimeException()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setmeal = it
                    haveSetmeal = true
                    setupSetmeal()
                }, {
                    // Any failure, including an empty list, hides the pricing buttons but keeps a
                    // setmeal loaded earlier.
                    haveSetmeal = false
                    setupSetmeal()
                })
        disposables.add(disposable)
    }

    private fun setupSetmeal() {
        // With a setmeal available, the selected button gets the highlight colour and selected
        // icon and the other the muted ones.
        if (haveSetmeal) {
            btn_set_meal.visibility = View.VISIBLE
            btn_start_car.visibility = View.VISIBLE
            // 高亮显示当前选中的取车方式
            if (isSelectSetmeal) {
                btn_set_meal.setTextColor(Color.parseColor("#ff6640"))
                btn_set_meal.setCompoundDrawablesRelativeWithIntrinsicBounds(context?.resources?.getDrawable(R.mipmap.ic_taocan_selected), null, null, null)
                btn_start_car.setTextColor(Color.parseColor("#8c8c8c"))
                btn_start_car.setCompoundDrawablesRelativeWithIntrinsicBounds(context?.resources?.getDrawable(R.mipmap.ic_start_car_normal), null, null, null)
                layout_setmeal.visibility = View.VISIBLE
                tv_setmeal_info.text = setmeal?.name ?: ""
                tv_setmeal_info.append("\n")
                tv_setmeal_info.append("还车时间：${setmeal?.endTime ?: ""}")
                // In setmeal mode the setmeal name and end time are shown and the return-time
                // fields are hidden.
                hideEndTime()
            } else {
                btn_set_meal.setTextColor(Color.parseColor("#8c8c8c"))
                btn_set_meal.setCompoundDrawablesRelativeWithIntrinsicBounds(context?.resources?.getDrawable(R.mipmap.ic_taocan_normal), null, null, null)
                btn_start_car.setTextColor(Color.parseColor("#ff6640"))
                btn_start_car.setCompoundDrawablesRelativeWithIntrinsicBounds(context?.resources?.getDrawable(R.mipmap.ic_start_car_selected), null, null, null)
                layout_setmeal.visibility = View.GONE
                showEndTime()
            }
        } else {
            // Without a setmeal both buttons and the setmeal info are hidden, and the standard
            // button is reset to its selected look for when it reappears.
            btn_set_meal.visibility = View.GONE
            layout_setmeal.visibility = View.GONE
            btn_start_car.visibility = View.GONE
            btn_start_car.setTextColor(Color.parseColor("#ff6640"))
            btn_start_car.setCompoundDrawablesRelativeWithIntrinsicBounds(context?.resources?.getDrawable(R.mipmap.ic_start_car_selected), null, null, null)
        }
    }

    /**
     * Retries the branch, dictionary and setmeal loads only if they have not arrived yet.
     */
    override fun onRestart() {
        super.onRestart()
        if (branchListData == null) {
            loadData()
        }
        if (Configure.getDict() == null) {
            loadDict()
        }
        // The setmeal is retried only while none has loaded and the same clienType rule as
        // onActivityCreated holds.
        if (setmeal == null && LoginUtils.getInstance().getUdata()?.clienType == "0") {
            loadSetmeal()
        }
    }

    private fun showData(data: BranchList?) {
        // A null body leaves the previous data and markers unchanged.
        if (data != null) {
            branchListData = data
            // 在地图上标点
            branchMapMarkerList.forEach { it.marker.remove() }
            branchMapMarkerList.clear()
            for (item in data.list) {
                val point = CommonUtils.getLatlng(item)
                val option = MarkerOptions()
                        .position(point)
                        .icon(bdBranch)
                        .zIndex(9)
                val marker = homeMapActivity?.addOverlay(option) as Marker
                branchMapMarkerList.add(BranchMapMarker(item, marker))
            }
        }
    }

    // 切换城市
    private fun changeCity(city: CharSequence?) {
        // The button text is updated whenever branch data exists, even if no branch matches the
        // city.
        if (city != null) {
            if (branchListData != null && branchListData?.list != null) {
                var select = Constants.selectBranch
                val list = branchListData?.list!!
                btn_city.text = city
                for (item in list) {
                    val latlng = CommonUtils.getLatlng(item)
                    // Only the first branch whose city contains the chosen text gets an info
                    // window, and only while no branch is selected; the selection itself is not
                    // changed.
                    if (item.city.contains(city) && select == null) {
                        showMapInfoWindow(latlng, item.name)
                        break
                    }
                }
            }
        }
    }

    // 展示地图中心弹出信息
    private fun showMapInfoWindow(latLng: LatLng, text: String) {
        // Builds a padded, styled TextView as the window content and anchors it at latLng with a
        // fixed vertical offset.
        val textView = TextView(context)
        textView.text = text
        textView.setBackgroundResource(R.drawable.bg_launch_me)
        textView.setTextColor(Color.parseColor("#ff6640"))
        textView.setPadding(32, 16, 32, 16)
        val infoWindow = InfoWindow(textView, latLng, -96)
        homeMapActivity?.showInfoWindow(infoWindow)
    }

    // 显示还车时间
    private fun showEndTime() {
        // Reverses hideEndTime for standard pricing.
        tv_end_time.visibility = View.VISIBLE
        btn_end_time.visibility = View.VISIBLE
        btn_end_date_time.visibility = View.VISIBLE
    }

    // 隐藏还车时间
    private fun hideEndTime() {
        // Hides the return label and both return pickers, though their text is kept.
        tv_end_time.visibility = View.GONE
        btn_end_time.visibility = View.GONE
        btn_end_date_time.visibility = View.GONE
    }

    companion object {
        /**
         * Returns a new fragment each time with no arguments set.
         */
        fun instance(): CarFragment {
            return CarFragment()
        }
    }
}
