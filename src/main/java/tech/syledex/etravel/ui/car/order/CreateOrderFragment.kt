/*
 * Shows the car-rental booking form and turns the user's choices into an order request. Pickup
 * branch, times and site arrive as fragment arguments, while the chosen car, package, return
 * branch and booking times are read from the shared `Constants` object, which other screens fill
 * in. Booking takes one of two paths. If the deposit is already paid, a confirmation dialog with a
 * price estimate appears and then the order is posted. If not, the deposit payment page opens, and
 * `onRestart` reopens the confirmation once the deposit is recorded as paid. The optional
 * damage-waiver protocol is read from the `Configure` cache or fetched once, then used for the
 * label, the checkbox and the estimate.
 */
package tech.syledex.etravel.ui.car.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.GainProtocolReponse
import tech.syledex.etravel.dto.OrderSuccessResponse
import tech.syledex.etravel.data.GainProtocol
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Configure
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.widget.GainProtocolDialog

class CreateOrderFragment : BaseFragment() {
    /**
     * 跳转到押金支付页后置为 true，返回时若已支付押金则显示订单提示
     */
    private var isRouterToCashPledge: Boolean = false

    companion object {
        const val ARGS_BRANCH_ID = "args_branch_id"
        const val ARGS_BRANCH_NAME = "args_branch_name"
        const val ARGS_BRANCH_SITE = "args_branch_site"
        const val ARGS_START_TIME = "args_start_time"
        const val ARGS_END_TIME = "args_end_time"
        /**
         * Attaches the caller's bundle unchanged, so it should carry the `ARGS_*` keys that the
         * click handlers and `onResume` read.
         */
        fun instance(arguments: Bundle?) : CreateOrderFragment {
            val fragment = CreateOrderFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun bindView(): Int {
        return R.layout.fragment_create_order
    }

    override fun haveToolbar(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.btn_choose_car).setOnClickListener {
            // All three arguments must be present; if any is missing, the click does nothing and
            // shows no message.
            ContainerActivity.launchChooseCar(context,
                    arguments?.getString(ARGS_START_TIME) ?: return@setOnClickListener,
                    arguments?.getString(ARGS_END_TIME) ?: return@setOnClickListener,
                    arguments?.getString(ARGS_BRANCH_ID) ?: return@setOnClickListener)
        }

        view.findViewById<LinearLayout>(R.id.btn_end_branch).setOnClickListener {
            ContainerActivity.launchChooseReturnBranch(context)
        }

        view.findViewById<Button>(R.id.btn_create_order).setOnClickListener {
            // The deposit state picks the path: show the estimate now, or pay the deposit first
            // and come back through `onRestart`.
            if (LoginUtils.getInstance().isCashPledge()) {
                showTips()
            } else {
                doCashPledge()
            }
        }

        view.findViewById<TextView>(R.id.btn_protocol).setOnClickListener {
            // The dialog opens only when a protocol is cached and the fragment is still attached
            // to an activity.
            val gainProtocol = Configure.getGainProtocol() ?: return@setOnClickListener
            activity ?: return@setOnClickListener
            GainProtocolDialog.create(gainProtocol.name, gainProtocol.url)
                    .show(childFragmentManager, "gain")
        }

        // Only unchecking asks for confirmation. Choosing "购买" sets the box back to checked, which
        // fires this listener again with `isChecked` true, so the dialog does not loop. Choosing
        // "不购买" leaves the box unchecked.
        view.findViewById<CheckBox>(R.id.checkbox_protocol).let { checkBox ->
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    activity?.let {
                        val dialog = MaterialDialog.Builder(it)
                                .title("确定不购买此服务？")
                                .content("如未购买千元免赔服务，租赁期间发生交通事故，您需要承担车辆损失及因维修造成的停运损失 (200元/天)")
                                .negativeText("购买")
                                .onNegative { _, _ ->
                                    checkBox.isChecked = true
                                }
                                .positiveText("不购买")
                                .onPositive { _, _ ->
                                }
                        dialog.show()
                    }
                }
            }
        }

        // A missing cost note shows as blank text instead of failing.
        view.findViewById<TextView>(R.id.tv_cost_note).text = Configure.getDictCostNote() ?: ""
    }

    private fun doCashPledge() {
        ContainerActivity.launchMyMoneyAlipay(context, true)
        // The flag is set after the deposit page launches, and `onRestart` reads it to decide
        // whether to reopen the tips.
        isRouterToCashPledge = true
    }

    /**
     * Builds the order from shared `Constants` state. A missing start time, end time or pickup
     * branch aborts silently; only a missing car shows a toast.
     */
    private fun doCreateOrder() {
        val carId = Constants.selectCar?.id ?: ""
        if (StringUtils.isTrimEmpty(carId)) {
            ToastUtil.toast("请选择车型")
            return
        }
        val bookDate = Constants.startTime ?: return
        val endDate = Constants.endTime ?: return
        val isLimitArea = Constants.isLimitArea
        val branchId = Constants.selectBranch?.id ?: return
        // With no return branch chosen, the car is returned to the pickup branch.
        val returnBranchId = Constants.returnBranch?.id ?: branchId
        // Company users are sent as "2" and everyone else as "0".
        val userType = if (LoginUtils.getInstance().isCompanyUser()) "2" else "0"
        val isProtocol = view!!.findViewById<CheckBox>(R.id.checkbox_protocol).isChecked
        val packageId = Constants.selectSetmeal?.id
        loadingDialog.show()
        // The raw response string is parsed into `OrderSuccessResponse` and passed through
        // `RxUtils.checkResponse()`. The request runs on the io scheduler and the results are
        // handled on the main thread. Both success and error dismiss the loading dialog.
        disposables.add(NetworkClient.instance.api
                .createOrderUsingPOST(carId, bookDate, endDate, branchId, returnBranchId, userType, LoginUtils.getInstance().token(), isLimitArea.toString(), packageId, if (isProtocol) "1" else "0")
                .map {
                    println(it)
                    GsonUtils.getInstance().fromJson(it, OrderSuccessResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    // The order is stored in shared `Constants` before the success screen is
                    // launched.
                    Constants.orderDetailData = it.body.order
                    ContainerActivity.launchOrderSuccess(context)
                    Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                }, {
                    loadingDialog.dismiss()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }))
    }

    /**
     * Checks the same inputs as `doCreateOrder`, shows a summary with an estimated price, and
     * places the order only when the user confirms.
     */
    private fun showTips() {
        val carId = Constants.selectCar?.id ?: ""
        if (StringUtils.isTrimEmpty(carId)) {
            ToastUtil.toast("请选择车型")
            return
        }
        val carCategory = Constants.selectCar?.carCategory ?: return
        val startTime = Constants.startTime ?: return
        val endTime = Constants.endTime ?: return
        val branchName = Constants.selectBranch?.name ?: return
        val returnBranchName = Constants.returnBranch?.name ?: branchName
        val isProtocol = view!!.findViewById<CheckBox>(R.id.checkbox_protocol).isChecked

        // Both times must match `yyyy-MM-dd HH:mm:ss` exactly, otherwise `parse` throws.
        val start = org.threeten.bp.LocalDateTime.parse(startTime, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        val end = org.threeten.bp.LocalDateTime.parse(endTime, org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        val minutes: Long = org.threeten.bp.temporal.ChronoUnit.MINUTES.between(start, end)
        // 按 15 分钟为单位计费，不足 15 分钟按 15 分钟计
        val quarterHours = (minutes - 1) / 15 + 1
        // Worked examples: 60 minutes gives (59)/15+1 = 4 units, and 61 minutes gives 60/15+1 = 5.
        // Zero minutes gives 1 unit, because -1/15 truncates to 0.
        var price = carCategory.price * quarterHours
        Constants.selectSetmeal?.let {
            // The package factor scales the whole time-based price.
            price *= it.packPc.toFloat()
        }
        if (isProtocol) {
            // The protocol amount is added after the package factor, so the factor does not change
            // it.
            price += Configure.getGainProtocol()?.amount ?: 0
        }
        activity?.let {
            MaterialDialog.Builder(it)
                    .title("温馨提示")
                    .content("取车时间：$startTime\n" +
                            "还车时间：$endTime\n" +
                            "取车地点：$branchName\n" +
                            "还车地点：$returnBranchName\n" +
                            "车型：${carCategory.name}\n" +
                            "预估价格：$price")
                    .negativeText("取消")
                    .positiveText("确认")
                    .onPositive { _, _ ->
                        doCreateOrder()
                    }
                    .show()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Tips only reopen when this screen itself sent the user to the deposit page and the
        // deposit is now recorded as paid, and only once. Returning from other screens does nothing.
        if (isRouterToCashPledge && LoginUtils.getInstance().isCashPledge()) {
            isRouterToCashPledge = false
            showTips()
        }
    }

    /**
     * Labels are refreshed on every resume, so changes made on the car or return-branch screens
     * appear when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<TextView>(R.id.tv_start_branch).text = (arguments?.getString(ARGS_BRANCH_SITE) ?: "")
        // With no return branch chosen, the pickup site from the arguments is shown.
        view!!.findViewById<TextView>(R.id.tv_end_branch).text = (Constants.returnBranch?.site ?: (arguments?.getString(ARGS_BRANCH_SITE) ?: ""))
        view!!.findViewById<TextView>(R.id.tv_car_name).text = (Constants.selectCar?.carCategory?.name ?: "请选择车型")
        view!!.findViewById<TextView>(R.id.tv_car_desc).text = (Constants.selectCar?.cardesc ?: "")
        view!!.findViewById<TextView>(R.id.tv_status).text = if (LoginUtils.getInstance().isCashPledge()) "已支付" else "未支付"
        // The button text tells the user whether pressing it will also start deposit payment.
        view!!.findViewById<Button>(R.id.btn_create_order).text = if (LoginUtils.getInstance().isCashPledge()) "预订" else "预订并支付押金"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("租车")
        showTitleBackButton()
        // Runs after the title is set, so the protocol label is filled as soon as the view exists.
        loadData()
    }

    /**
     * Uses the cached protocol when there is one. Otherwise it fetches the list, caches the first
     * entry and shows it, which also makes it available to the protocol dialog and the price
     * estimate.
     */
    private fun loadData() {
        val data = Configure.getGainProtocol()
        if (data != null) {
            showData(data)
            return
        }
        disposables.add(NetworkClient.instance.api
                .gainProtocolUsingPOST(LoginUtils.getInstance().token())
                .map<GainProtocolReponse> { GsonUtils.getInstance().fromJson(it, GainProtocolReponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reponse ->
                    val body = reponse.body ?: return@subscribe
                    // An empty list or body leaves the label and cache untouched.
                    val gainProtocol = body.list?.firstOrNull() ?: return@subscribe
                    Configure.saveGainProtocol(gainProtocol)
                    showData(gainProtocol)
                }, object : RxUtils.ProcessErrorConsumer() {
                    // Errors are swallowed here, so a failed fetch just leaves the protocol label
                    // as it was.
                    override fun onError(t: Throwable) {
                    }
                }))
    }

    @SuppressLint("SetTextI18n")
    private fun showData(body: GainProtocol?) {
        // The amount is formatted with one decimal, so an amount of 20 displays as "name (20.0元)".
        view!!.findViewById<TextView>(R.id.tv_protocol_name).text = body?.name + " (${String.format("%.1f", body?.amount?.toDouble() ?: 0.0)}元)"
    }
}
