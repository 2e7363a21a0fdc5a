/*
 * Drives WeChat Pay: the server creates or prices an order and returns signed pay parameters,
 * which sendPayReq hands to the WeChat app, while handleIntent forwards intents from WeChat to a
 * handler. Each server call sends the current login token, and each pay reply passes
 * RxUtils.checkResponse, so a 401 becomes a LogoutError.
 */
package tech.syledex.etravel.util

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import tech.syledex.etravel.dto.CreatePayOrderResponse
import tech.syledex.etravel.dto.PayStrBean
import tech.syledex.etravel.dto.PayStrBeanResponse
import tech.syledex.etravel.dto.WechatPayBean
import tech.syledex.etravel.network.NetworkClient

object WechatPayUtils {

    /**
     * Created and registered once, when the object is first used, so the application from
     * Utils.getApp must already be available.
     */
    var api: IWXAPI = WXAPIFactory.createWXAPI(Utils.getApp(), "YOUR_WECHAT_APP_ID", true).also { it.registerApp("YOUR_WECHAT_APP_ID") }

    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler) {
        api.handleIntent(intent, handler)
    }

    fun sendPayReq(wechat: WechatPayBean) {

        val request = PayReq()

        LogUtils.d(wechat)
        request.appId = wechat.appid
        request.partnerId = wechat.partnerid
        request.prepayId = wechat.prepayid
        request.packageValue = wechat.spackage
        request.nonceStr = wechat.noncestr
        request.timeStamp = wechat.timestamp
        request.sign = wechat.sign
        api.sendReq(request)
    }

    /**
     * Prices an existing order directly and returns the whole checked response, not just its body.
     */
    fun payOrder(orderId: String, cost: Double, discount: String): Observable<PayStrBeanResponse> = NetworkClient.instance.api
            .wXPayUsingPOST(cost, orderId, LoginUtils.getInstance().token(), discount)
            .map { GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
            .map(RxUtils.checkResponse())


    /**
     * Two calls in sequence: create an order, then request pay parameters for the cost and id the
     * server put on it; only the second reply goes through checkResponse.
     */
    fun payCashPledge(): Observable<PayStrBean> = NetworkClient.instance.api.createPayOrderUsingPOST("4", LoginUtils.getInstance().token(), "0")
            .map { GsonUtils.getInstance().fromJson(it, CreatePayOrderResponse::class.java) }
            .flatMap {
                with(it.body.order) {
                    NetworkClient.instance.api.wXPayUsingPOST(cost, id, LoginUtils.getInstance().token(), "")
                }
            }
            .map { GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
            .map(RxUtils.checkResponse())
            .map { it.body }

    /**
     * Same chain as payCashPledge, with a different order type and the amount passed as a string.
     */
    fun payMoney(money: String): Observable<PayStrBean> = NetworkClient.instance.api.createPayOrderUsingPOST("3", LoginUtils.getInstance().token(), money)
            .map { GsonUtils.getInstance().fromJson(it, CreatePayOrderResponse::class.java) }
            .flatMap {
                with(it.body.order) {
                    NetworkClient.instance.api.wXPayUsingPOST(cost, id, LoginUtils.getInstance().token(), "")
                }
            }
            .map { GsonUtils.getInstance().fromJson(it, PayStrBeanResponse::class.java) }
            .map(RxUtils.checkResponse())
            .map { it.body }


}
