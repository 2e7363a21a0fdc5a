/*
 * Wraps Alipay payments in RxJava streams. pay hands an order string to the Alipay SDK's PayTask.
 * The other methods call the backend through NetworkClient, parse the raw JSON reply with Gson
 * into PayStrBeanResponse, and pass it through RxUtils.checkResponse. payCashPledge and payMoney
 * take two steps: they first create a pay order of type "4" or "3", then request payment using the
 * id and cost of the order the server returns.
 */
package tech.syledex.etravel.util

import android.app.Activity
import com.alipay.sdk.app.PayTask
import io.reactivex.Flowable
import io.reactivex.Observable
import tech.syledex.etravel.dto.CreatePayOrderResponse
import tech.syledex.etravel.dto.PayStrBeanResponse
import tech.syledex.etravel.network.NetworkClient

object AlipayUtils {

    /** 通用支付 */
    fun pay(activity: Activity, code: String): Flowable<Map<String, String>> {
        // The PayTask is built with the activity when pay is called, but payV2 only runs in the
        // map step on the subscriber's thread. The second argument is true.
        return Flowable.just(PayTask(activity)).map { alipay -> alipay.payV2(code, true) }
    }

    /** 支付订单 */
    fun payOrder(orderId: String, cost: Double, discount: String): Observable<PayStrBeanResponse> {
        // Parsing comes before RxUtils.checkResponse, so the check sees the typed response and not
        // the raw string.
        return NetworkClient.instance.api.payByAlipayUsingPOST(cost, orderId, LoginUtils.getInstance().token(), discount)
                .map {  GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
                .map(RxUtils.checkResponse<PayStrBeanResponse>())
    }

    /**
     * 缴纳押金
     */
    fun payCashPledge(): Observable<PayStrBeanResponse> {
        // Order type "4" is created with amount "0"; the amount actually charged is the cost the
        // server puts on the returned order.
        return NetworkClient.instance.api
            .createPayOrderUsingPOST("4", LoginUtils.getInstance().token(), "0")
            .map {  GsonUtils.getInstance().fromJson(it, CreatePayOrderResponse::class.java) }
            .flatMap{ response ->
                val payOrder = response.body.order
                // The deposit payment sends an empty discount.
                NetworkClient.instance.api.payByAlipayUsingPOST(payOrder.cost, payOrder.id, LoginUtils.getInstance().token(), "")
            }
            .map { GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
            .map(RxUtils.checkResponse<PayStrBeanResponse>())
    }

    /** 充值 */
    fun payMoney(money: String): Observable<PayStrBeanResponse> {
        // Order type "3" carries the caller's money string as the amount.
        return NetworkClient.instance.api
            .createPayOrderUsingPOST("3", LoginUtils.getInstance().token(), money)
            .map {  GsonUtils.getInstance().fromJson(it, CreatePayOrderResponse::class.java) }
            .flatMap{ response ->
                val payOrder = response.body.order
                // Payment uses the server-returned order cost and id, not the money argument
                // directly.
                NetworkClient.instance.api.payByAlipayUsingPOST(payOrder.cost, payOrder.id, LoginUtils.getInstance().token(), "")
            }
            .map { GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
            .map(RxUtils.checkResponse<PayStrBeanResponse>())
    }
}
