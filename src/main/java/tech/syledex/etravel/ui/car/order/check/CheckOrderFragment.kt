/*
 * Shows a car rental order for confirmation and takes payment for it through Alipay or WeChat. The
 * order and the chosen discount come from shared values in Constants, and the fragment reads both.
 * onViewCreated fills the order fields and wires the buttons. The start button sends the order id
 * to the chosen payment helper on the IO thread. The server reply is handled on the main thread,
 * either as an immediate success or as a hand-off to the payment SDK. onResume recalculates the
 * amount due each time the screen returns, picking up a newly chosen discount and a WeChat success
 * flag held in Constants.
 */
package tech.syledex.etravel.ui.car.order.check

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_order_check.*

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.PayStrBean
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.AlipayResult
import tech.syledex.etravel.util.AlipayUtils
import tech.syledex.etravel.util.Constants.isWechatPaySuccess
import tech.syledex.etravel.util.Constants.orderDetailData
import tech.syledex.etravel.util.Constants.orderDiscount
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.WechatPayUtils

@SuppressLint("SetTextI18n")
class CheckOrderFragment : BaseFragment() {
    /**
     * Chosen payment channel, Alipay by default. The two channel buttons only set this flag, and
     * it is read when the start button is pressed.
     */
    private var isPayByAlipay = true

    companion object {
        fun instance(): CheckOrderFragment {
            return CheckOrderFragment()
        }

    }

    override fun bindView(): Int = R.layout.fragment_order_check

    override fun haveToolbar(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("核对订单")
        showTitleBackButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        // The discount screen stores its choice in the shared orderDiscount, which onResume reads
        // when this fragment comes back into view.
        btn_discount.setOnClickListener {
            ContainerActivity.launchOrderChooseDiscount(context)
        }
        btn_wechat.setOnClickListener {
            isPayByAlipay = false
        }
        btn_alipay.setOnClickListener {
            isPayByAlipay = true
        }
        btn_start.setOnClickListener {
            if (isPayByAlipay) {
                doAlipay()
            } else {//微信支付
                doWechat()
            }
        }
    }

    /**
     * Does nothing if no order is held in Constants, leaving the layout's default texts.
     */
    private fun initData() {

        val orderDetailData = orderDetailData
        if (orderDetailData != null) {
            tv_car_type.text = orderDetailData.carid?.carCategory?.name ?: ""
            tv_car_num.text = orderDetailData.carid?.carNum ?: ""
            tv_get_car.text = "${orderDetailData.startDate}\n${orderDetailData.gainbranch.name}"
            tv_return_car.text = "${orderDetailData.endDate}\n${orderDetailData.returnbranch.name}"
            // The order total shown is cost plus deduction, for example 100.0 + 20.0 gives
            // "120.0元"; it ignores any discount.
            var money = orderDetailData.cost
            if (orderDetailData.deduction != null) {
                money += orderDetailData.deduction!!
            }
            tv_order_money.text = "${String.format("%.1f", money)}元"
            // The user's balance is shown as 0.0 when no user data is held.
            tv_my_money.text = "${String.format("%.1f", LoginUtils.getInstance().getUdata()?.balance ?: 0f)}元"

            // The deduction label is only written when the deduction is positive; otherwise it
            // keeps its layout text.
            if (orderDetailData.deduction != null && orderDetailData.deduction!! > 0) {
                tv_order_deduction.text = "${String.format("%.1f", orderDetailData.deduction)}元"
            }

        }
    }

    private fun doAlipay() {
        // Shown before the request; both subscribe callbacks dismiss it.
        loadingDialog.show()

        // Added to the inherited disposables collection, so the subscription is held with the
        // fragment's other subscriptions.
        disposables.add(
                AlipayUtils
                        .payOrder(orderDetailData?.id
                                ?: "", 0.0, orderDiscount?.id ?: "null")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loadingDialog.dismiss()
                            onAlipay(it.body)
                        }, {
                            loadingDialog.dismiss()
                            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        })
        )


    }

    /**
     *微信支付
     */
    private fun doWechat() {
        loadingDialog.show()

        // Same request shape as the Alipay branch, through the WeChat helper.
        disposables.add(
                WechatPayUtils
                        .payOrder(orderDetailData?.id
                                ?: "", 0.0, orderDiscount?.id ?: "null")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loadingDialog.dismiss()
                            onWechat(it.body)
                        }, {
                            loadingDialog.dismiss()
                            Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                        })
        )


    }

    private fun onWechat(body: PayStrBean?) {
        body?.let {

            // A blank pay string is treated as an order already paid, so success runs without
            // calling the WeChat SDK; a null body does nothing.
            if (StringUtils.isTrimEmpty(it.paystr)) {
                onPaySuccess()
                return
            }
            WechatPayUtils.sendPayReq(it.wechatPay)
        }
    }

    private fun onAlipay(body: PayStrBean?) {
        if (body == null) return
        if (StringUtils.isTrimEmpty(body.paystr)) {
            onPaySuccess()
            return
        }

        // Without an attached activity the Alipay SDK is not started, and nothing is shown.
        activity?.let {
            disposables.add(
                    AlipayUtils.pay(it, body.paystr).map(
                            {
                                // Wraps the raw SDK result so its status can be read.
                                AlipayResult(it)
                            }

                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                println(it.result)
                                println(it.resultStatus)

                                when {
                                    // Only the exact status string "9000" counts as success; every
                                    // other status shows a failure toast and leaves the order
                                    // state unchanged.
                                    StringUtils.equals(it.resultStatus, "9000") -> {
                                        loadingDialog.dismiss()
                                        onPaySuccess()
                                    }

                                    else//其他情况
                                    -> {
                                        loadingDialog.dismiss()
                                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()

                                    }
                                }
                            }, {
                                loadingDialog.dismiss()
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            })
            )
        }
    }

    /**
     * 支付成功操作
     */
    private fun onPaySuccess() {
        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
        // The order state is set to "4" and the activity closed only when an order is held; the
        // toast shows either way.
        orderDetailData?.run {
            orderState = "4"//更改状态
            activity?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so a discount picked on the other screen appears; empty when
        // none is chosen.
        tv_discount.text = "${orderDiscount?.discounts?.name ?: ""}"

        // The flag is cleared before handling so that a later resume does not repeat the success.
        if (isWechatPaySuccess) {
            isWechatPaySuccess = false//重置下
            onPaySuccess()
        }

        // A missing user or balance counts as 0.0, so any positive price is then shown in full.
        val myBalance = LoginUtils.getInstance().getUdata()?.balance?.toDouble()
                ?: 0.0
        if (orderDiscount == null) {
            //如果没使用优惠活动，则显示的应付款为 cost+deduction，如果用户余额足够 则为0
            orderDetailData?.let {
                if (it.cost != null && it.deduction != null) {
                    val realPrice = it.cost + it.deduction!!
                    // The amount due is either 0 or the full price, never a partial amount: with
                    // cost 100 and deduction 20, a balance of 150 shows "0.0元" and a balance of 50
                    // shows "120.0元".
                    val needPay = if (realPrice <= myBalance) 0.0 else realPrice
                    tv_need_pay.text = "${String.format("%.1f", needPay)}元"

                }
            }
        } else {
            //使用优惠活动

            if (orderDiscount?.discounts?.type != "2") {
                // For discount types other than "2", the discount money is subtracted only when it
                // is below the cost. With cost 100, deduction 20 and money 30 this gives 90. With
                // money 150 it gives the full 120.
                orderDetailData?.run {
                    if (this.cost != null && this.deduction != null) {

                        val realPrice = this.cost + this.deduction!!

                        val cost = orderDiscount?.discounts?.money

                        cost?.let {
                            // If converting the discount money to a number throws, the catch shows
                            // the undiscounted price instead.
                            try {
                                //只有订单金额大于优惠金额时才减去优惠金额，否则应付款为原价
                                if (this.cost > cost.toDouble()) {
                                    val resultCost = this.cost + deduction!! - cost.toDouble()
                                    val needPay = if (resultCost <= myBalance) 0.0 else resultCost
                                    tv_need_pay.text = "${String.format("%.1f", needPay)}元"
                                } else {
                                    val needPay = if (realPrice <= myBalance) 0.0 else realPrice
                                    tv_need_pay.text = "${String.format("%.1f", needPay)}元"
                                }

                            } catch (e: Exception) {
                                val needPay = if (realPrice <= myBalance) 0.0 else realPrice
                                tv_need_pay.text = "${String.format("%.1f", needPay)}元"

                            }

                        }
                    }
                }


            } else {
                // Type "2" subtracts the discount money unconditionally. With cost 100, deduction
                // 20 and money 150, the result of -30 is at most any balance of 0 or more, so
                // "0.0元" is shown.
                orderDetailData?.run {
                    if (this.cost != null && this.deduction != null) {

                        val realPrice = this.cost + this.deduction!!

                        val cost = orderDiscount?.discounts?.money

                        cost?.let {
                            try {
                                val result = realPrice - cost.toDouble()
                                val needPay = if (result <= myBalance) 0.0 else result
                                tv_need_pay.text = "${String.format("%.1f", needPay)}元"
                            } catch (e: Exception) {
                                val needPay = if (realPrice <= myBalance) 0.0 else realPrice
                                tv_need_pay.text = "${String.format("%.1f", needPay)}元"

                            }

                        }
                    }
                }
            }
        }

    }
}
