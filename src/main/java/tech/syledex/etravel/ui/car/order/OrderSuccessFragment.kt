/*
 * Shows a just-booked car rental order, read from the shared Constants.orderDetailData, and lets
 * the user cancel it or return home. onViewCreated wires the two buttons and then fills the text
 * views through init. Cancelling opens a confirmation dialog whose wording depends on two time
 * checks in CommonUtils. Confirming posts the cancel request on an IO thread, then goes home on
 * success or shows a toast on error. The request is added to the inherited disposables set.
 */
package tech.syledex.etravel.ui.car.order

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_order_success.*

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.CommonUtils
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

class OrderSuccessFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            doOrderCancel()
        }
        view.findViewById<Button>(R.id.btn_back_home).setOnClickListener {
            ContainerActivity.launchHome(context)
        }
        init()
    }


    private fun init() {
        // When no order detail is stored, nothing is filled and the views keep their layout text;
        // the elvis defaults cover only the leaf fields.
        Constants.orderDetailData?.let {
            tv_order_id.text = it.oid ?: ""
            tv_name.text = it.customerid.name ?: ""
            tv_start_time.text = it.startDate ?: ""
            tv_end_time.text = it.endDate ?: ""
            tv_car_num.text = it.carid.carNum ?: ""
            tv_start_branch.text = it.gainbranch.site ?: ""
            tv_end_branch.text = it.returnbranch.site ?: ""

            // Maps the state code to a label, so "3" shows as returned; a null or unknown code
            // gives an empty label.
            tv_order_status.text = when (it.orderState) {
                "0" -> "已预约"
                "1" -> "已取车"
                "2" -> "已超时"
                "3" -> "已还车"
                "4" -> "已结束"
                "5" -> "已取消"
                else -> ""
            }
        }
    }


    private fun doOrderCancel() {
        // A detached fragment has no activity, so no dialog is shown.
        activity?.let {
            // Close to the trip start the dialog warns that the full fee will be charged
            if (CommonUtils.checkNowTimeInRange(Constants.orderDetailData?.startDate
                        ?: "") && CommonUtils.checkCreateTimeInRange(Constants.orderDetailData?.createDate
                        ?: "")) {
                MaterialDialog.Builder(it)
                        .title("确认取消订单？")
                        .content("您的行程即将开始，取消订单将收取行程全额时长费用，如有疑问请与客服进行联系。")
                        .positiveText("确认")
                        .onPositive { _, _ -> doOrderCancelReal() }
                        .neutralText("取消")
                        .show()
            } else {
                // Reached when either time check fails: a plain confirmation with no fee warning
                // and no neutral button.
                MaterialDialog.Builder(it)
                        .title("确认取消订单？")
                        .positiveText("确认")
                        .onPositive { _, _ -> doOrderCancelReal() }
                        .show()
            }
        }
    }

    /**
     * The loading dialog is shown before subscribing and dismissed in both the success and error
     * branches, so it never stays open after the request ends.
     */
    private fun doOrderCancelReal() {
        loadingDialog.show()
        disposables.add(NetworkClient.instance.api
                .cancelOrderUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
                .map { t -> GsonUtils.getInstance().fromJson(t, MsgResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    ContainerActivity.launchHome(activity)
                }, object : RxUtils.ProcessErrorConsumer() {
                    override fun onError(t: Throwable) {
                        loadingDialog.dismiss()
                        ToastUtil.toast(t.message ?: "Error")
                    }
                })
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("预约成功")
        showTitleBackButton()
    }

    override fun bindView(): Int {
        return R.layout.fragment_order_success
    }

    override fun haveToolbar(): Boolean {
        return true
    }

    companion object {
        /**
         * Takes no arguments because the order to show is read from Constants.
         */
        fun instance(): OrderSuccessFragment {
            return OrderSuccessFragment()
        }
    }
}
