/*
 * Shows one car-rental order held in the shared Constants.orderDetailData and drives its lifecycle
 * actions from that state. init() writes the labels and picks the main button's text and which
 * buttons show from orderState and Constants.isCanOpenCar. The click handler in onViewCreated
 * reads the same two values to pick the action, so the two must stay in step. Each action posts
 * the order id with the login token, parses the reply with Gson, checks it with
 * RxUtils.checkResponse and handles it on the main thread. Door actions change the shared order
 * locally and redraw, while loadDetail and refreshOrder replace it with the server's copy.
 */
package tech.syledex.etravel.ui.car.order.detail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.customspan.CustomClickableSpan
import cn.iwgang.simplifyspan.other.OnClickableSpanListener
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.FindOrderResponse
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.dto.OrderDetailResponse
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

class OrderDetailFragment : BaseFragment() {

  companion object {
    /**
     * Takes no arguments, so the order must already be in Constants.orderDetailData before the
     * view is created, since init and every request read it from there.
     */
    fun instance(): OrderDetailFragment {
      return OrderDetailFragment()
    }
  }

  override fun bindView(): Int {
    return R.layout.fragment_order_detail
  }

  override fun haveToolbar(): Boolean {
    return true
  }

  /**
   * Wires the buttons once; their handlers read orderState again on each tap rather than capturing
   * it here, so later changes to the shared order take effect without rebinding.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    init()
    requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
      doOrderCancel()
    }

    requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
      // Mirrors the label choice in init: for "0" with isCanOpenCar the button reads 打开车门 and
      // opens the door, otherwise 开始用车 starts the trip; for "1" or "2" it closes the door or
      // returns the car; "3" goes to payment. Any other state, or a null order, does nothing, and
      // init hides the control row for those.
      when (Constants.orderDetailData?.orderState) {
        "0" -> {
          if (Constants.isCanOpenCar) {
            doOpenCar()
          } else {
            doStartCar()
          }
        }
        "1", "2" -> {
          if (Constants.isCanOpenCar) {
            doCloseCar()
          } else {
            doReturnCar()
          }
        }
        "3" -> {
          doOrderPay()
        }
      }
    }

    requireView().findViewById<Button>(R.id.btn_seek_car).setOnClickListener {
      doSeekCar()
    }

    val tvTel = requireView().findViewById<TextView>(R.id.tv_tel)
    // The hotline number from Configure.getDictTel() follows the prefix in orange and is made
    // clickable on the same tv_tel view.
    tvTel.text = SimplifySpanBuild("客服热线：")
        .append(SpecialTextUnit(Configure.getDictTel(), Color.parseColor("#ff6640"))
            .setClickableUnit(SpecialClickableUnit(requireView().findViewById<TextView>(R.id.tv_tel), object : OnClickableSpanListener {
              override fun onClick(p0: TextView?, p1: CustomClickableSpan?) {
                val activity = activity ?: return
                // Tapping asks for CALL_PHONE at run time; ACTION_CALL starts only when it is
                // granted, and a denial or an error from the request is dropped silently.
                RxPermissions(activity)
                    .request(Manifest.permission.CALL_PHONE)
                    .subscribe({ isGranted ->
                      if (isGranted!!) {
                        val intent = Intent(Intent.ACTION_CALL)
                        // The dial string is built from the same Configure.getDictTel() that is shown
                        // in the span.
                        intent.data = Uri.parse("tel:" + Configure.getDictTel())
                        startActivity(intent)
                      }
                    }, {
                    })
              }
            })))
        .build()
  }

  /**
   * Shows the server's msg on success or the error's message on failure; the order state is not
   * changed.
   */
  private fun doSeekCar() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .seekCarPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          loadingDialog.dismiss()
          Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
        }, {
          loadingDialog.dismiss()
          Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })
    disposables.add(disposable)
  }

  /**
   * Reached from state "1" or "2" when the door cannot be opened; isReturnCar() is still true in
   * the success handler, so launchOrderCarPic gets false. The order state is not changed here.
   */
  private fun doReturnCar() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .returnCarUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          loadingDialog.dismiss()
          ContainerActivity.launchOrderCarPic(context, !isReturnCar())
        }, {
          loadingDialog.dismiss()
          Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })
    disposables.add(disposable)
  }

  /**
   * Reached from state "0" without door control, where isReturnCar() is false, so
   * launchOrderCarPic gets true; e.g. a booked order opens the picture screen with true, while
   * doReturnCar from "1" passes false.
   */
  private fun doStartCar() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .startCarUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          loadingDialog.dismiss()
          ContainerActivity.launchOrderCarPic(context, !isReturnCar())
        }, {
          loadingDialog.dismiss()
          Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })
    disposables.add(disposable)
  }

  /**
   * Both dialogs lead to the same doOrderCancelReal; the neutral button only closes the dialog.
   */
  private fun doOrderCancel() {
    val activity = activity ?: return
    val startDate = Constants.orderDetailData?.startDate ?: ""
    // A missing startDate or createDate is passed as an empty string. Only when both CommonUtils
    // range checks pass does the dialog add the warning about the full duration fee; otherwise a
    // plain confirmation is shown.
    if (CommonUtils.checkNowTimeInRange(startDate)
        && CommonUtils.checkCreateTimeInRange(Constants.orderDetailData?.createDate ?: "")) {
      // 计算是否收取时长费用
      MaterialDialog.Builder(activity)
          .title("确认取消订单？")
          .content("您的行程即将开始，取消订单将收取行程全额时长费用，如有疑问请与客服进行联系。")
          .positiveText("确认")
          .onPositive { _, _ -> doOrderCancelReal() }
          .neutralText("取消")
          .show()
    } else {
      MaterialDialog.Builder(activity)
          .title("确认取消订单？")
          .positiveText("确认")
          .onPositive { _, _ -> doOrderCancelReal() }
          .neutralText("取消")
          .show()
    }
  }

  /**
   * On success the server's message is toasted and the hosting activity is finished, leaving the
   * page; errors go through RxUtils.ProcessErrorConsumer, whose onError here falls back to "Error"
   * when the throwable has no message.
   */
  private fun doOrderCancelReal() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .cancelOrderUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({

          loadingDialog.dismiss()
          ToastUtil.toast(it.msg)
          activity?.finish()
        }, object : RxUtils.ProcessErrorConsumer() {
          override fun onError(t: Throwable) {
            loadingDialog.dismiss()
            ToastUtil.toast(t.message ?: "Error")
          }

        })
    disposables.add(disposable)
  }

  /**
   * Redraws the labels and button row from the shared order, returning with the view untouched
   * when it is null. Calling it again only overwrites text and visibility, so onResume and each
   * state change call it to resync.
   */
  private fun init() {
    val order = Constants.orderDetailData ?: return
    requireView().findViewById<TextView>(R.id.tv_name).text = order.customerid.name ?: ""
    requireView().findViewById<TextView>(R.id.tv_order_id).text = order.oid ?: ""
    requireView().findViewById<TextView>(R.id.tv_start_time).text = order.startDate ?: ""
    requireView().findViewById<TextView>(R.id.tv_end_time).text = order.endDate ?: ""
    requireView().findViewById<TextView>(R.id.tv_car_num).text = order.carid.carNum ?: ""
    requireView().findViewById<TextView>(R.id.tv_start_branch).text = order.gainbranch.site ?: ""
    requireView().findViewById<TextView>(R.id.tv_end_branch).text = order.returnbranch.site ?: ""
    // Maps the code to its label: "0" booked, "1" picked up, "2" overdue, "3" returned, "4" ended,
    // "5" cancelled; any other code, or null, leaves the label empty.
    val state = when (order.orderState) {
      "0" -> "已预约" // 已预约
      "1" -> "已取车" // 已取车
      "2" -> "已超时" // 已超时
      "3" -> "已还车" // 已还车
      "4" -> "已结束" // 已结束
      "5" -> "已取消" // 已取消
      else -> ""
    }
    requireView().findViewById<TextView>(R.id.tv_order_status).text = state

    // Cancel and seek-car are offered only while booked; the main button's text here must match
    // the action chosen for the same state in onViewCreated.
    when (order.orderState) {
      "0" -> {
        // 已预约
        requireView().findViewById<Button>(R.id.btn_start).text = if (Constants.isCanOpenCar) "打开车门" else "开始用车"
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_seek_car).visibility = View.VISIBLE
      }
      "1", "2" -> {
        // 已取车 && 已超时
        requireView().findViewById<Button>(R.id.btn_start).text = if (Constants.isCanOpenCar) "关闭车门" else "还车"
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_seek_car).visibility = View.GONE
      }
      "3" -> {
        // 已还车
        requireView().findViewById<Button>(R.id.btn_start).text = "订单支付"
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_seek_car).visibility = View.GONE
      }
      else -> {
        // States "4", "5" and any unknown code hide the whole control row, so no action is
        // reachable.
        requireView().findViewById<LinearLayout>(R.id.control).visibility = View.GONE
      }
    }

  }

  /**
   * Applies a door opening locally without asking the server: state becomes "1" and isCanOpenCar
   * is cleared, so init relabels the button from 打开车门 to 还车 and the next tap calls doReturnCar
   * instead of doCloseCar.
   */
  private fun openCarSuccess() {
    val order = Constants.orderDetailData ?: return
    order.orderState = "1" // 已取车
    Constants.isCanOpenCar = false
    init()
  }

  /**
   * The order is marked "3" and redrawn at once, showing 订单支付, then refreshOrder replaces it with
   * the server's copy and init runs again with whatever state that copy holds.
   */
  private fun closeCarSuccess() {
    val order = Constants.orderDetailData ?: return
    order.orderState = "3"
    Constants.isCanOpenCar = false
    init()
    refreshOrder()
  }

  /**
   * Reloads the order by id as a FindOrderResponse; on failure the locally set state stays and
   * only the dialog is dismissed.
   */
  private fun refreshOrder() {
    val order = Constants.orderDetailData ?: return
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .findOrderUsingPOST(order.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, FindOrderResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // The shared order is replaced and the labels redrawn, so they match what a tap does.
          Constants.orderDetailData = it.body.order
          init()
          loadingDialog.dismiss()
        }, {
          loadingDialog.dismiss()
        })
    disposables.add(disposable)
  }

  /**
   * Payment happens on another screen; the shared order is not changed here.
   */
  private fun doOrderPay() {

    ContainerActivity.launchOrderCheck(context)
  }

  /**
   * Confirms the user is outside with the doors shut before the request; the negative button only
   * closes the dialog.
   */
  private fun doCloseCar() {
    val activity = activity ?: return
    MaterialDialog.Builder(activity)
        .title("确认还车")
        .content("请您确保已在车外，关好车门并携带好随身物品，是否确认还车？")
        .positiveText("确认")
        .onPositive { _, _ -> doCloseCarReal() }
        .negativeText("取消")
        .show()
  }

  /**
   * On success the msg is toasted and closeCarSuccess moves the order to "3" and refreshes it; on
   * failure the state is left as it was, so the same button can be tapped again.
   */
  private fun doCloseCarReal() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .shutCarDoorUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          loadingDialog.dismiss()
          Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
          closeCarSuccess()
        }, {
          loadingDialog.dismiss()
          Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })
    disposables.add(disposable)
  }

  /**
   * On success openCarSuccess moves the order to "1" locally; on failure the state and
   * isCanOpenCar stay unchanged, so the button still offers to open the door.
   */
  private fun doOpenCar() {
    loadingDialog.show()
    val disposable = NetworkClient.instance
        .api
        .openCarDoorUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          loadingDialog.dismiss()
          Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
          openCarSuccess()
        }, {
          loadingDialog.dismiss()
          Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
        })
    disposables.add(disposable)
  }

  /**
   * Redraws each time the page returns to the front, so any change to the shared order or
   * isCanOpenCar made while it was hidden is shown.
   */
  override fun onResume() {
    super.onResume()
    init()
  }

  /**
   * True only while the car is out, state "1" or "2"; a null order gives false.
   */
  private fun isReturnCar(): Boolean {
    val res = Constants.orderDetailData?.orderState
    return "1" == res || "2" == res
  }

  /**
   * Runs after onViewCreated, so init has already drawn the cached order before this request
   * returns.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setTitle("订单详情页")
    showTitleBackButton()
    loadDetail()
  }

  /**
   * Calls the same endpoint as refreshOrder but parses it as OrderDetailResponse, which also
   * carries the fee rows; no loading dialog is shown here.
   */
  private fun loadDetail() {
    val disposable = NetworkClient.instance.api
        .findOrderUsingPOST(Constants.orderDetailData?.id, LoginUtils.getInstance().token())
        .map { GsonUtils.getInstance().fromJson(it, OrderDetailResponse::class.java) }
        .map(RxUtils.checkResponse())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          showDetail(it)
          // The detail rows are drawn from this response before the shared order is replaced, then
          // the labels are redrawn for its state. A failed load is ignored, so the page keeps the
          // data it already had.
          Constants.orderDetailData = it.body.order
          init()
        }, {
        })
    disposables.add(disposable)
  }

  /**
   * Returns without touching the view when the response, its items or its summary is null;
   * otherwise the detail section and its divider are revealed.
   */
  @SuppressLint("SetTextI18n")
  private fun showDetail(response: OrderDetailResponse?) {
    response ?: return
    val body = response.body
    val items = body?.items ?: return
    val summary = body.summary ?: return

    val detailContainer = requireView().findViewById<LinearLayout>(R.id.detail_container)
    detailContainer.visibility = View.VISIBLE

    val dividerContainer = requireView().findViewById<View>(R.id.detail_container_divider)
    dividerContainer.visibility = View.VISIBLE

    // Each item becomes a row titled by label with info pre=content, e.g. pre "2h×10" and content
    // "20" show "2h×10=20". Rows are appended without clearing the container, so each call adds
    // another set.
    items.forEach {
      val itemView = LayoutInflater.from(context).inflate(R.layout.item_order_pay_detail, null, false)
      requireView().findViewById<LinearLayout>(R.id.items_container).addView(itemView)
      itemView.findViewById<TextView>(R.id.title).text = it.label
      itemView.findViewById<TextView>(R.id.info).text = "${it.pre}=${it.content}"
    }

    // Summary rows show content alone, tinted with the row's color string, which Color.parseColor
    // must accept, such as "#ff6640"; a string it cannot parse throws.
    summary.forEach {
      val itemView = LayoutInflater.from(context).inflate(R.layout.item_order_pay_detail, null, false)
      requireView().findViewById<LinearLayout>(R.id.summary_container).addView(itemView)
      itemView.findViewById<TextView>(R.id.title).text = it.label
      itemView.findViewById<TextView>(R.id.info).text = it.content
      itemView.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor(it.color))
      itemView.findViewById<TextView>(R.id.info).setTextColor(Color.parseColor(it.color))
    }
  }
}
