package tech.syledex.etravel

import android.app.Application
import android.content.Intent
import com.blankj.utilcode.util.Utils
import com.igexin.sdk.PushManager
import tech.syledex.etravel.ui.bike.activity.LoginActivity
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.bike.service.BikeIntentService
import tech.syledex.etravel.ui.bike.service.BikePushService
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

/**
 * Application-wide entry point. Its helpers reach the push service and the bike API through the
 * login state in LoginUtils.
 */
class ETravelApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This runs first so that the utilcode helpers have an application context before any
        // screen uses them.
        Utils.init(this)
    }

    /** The session has expired: it is cleared, the reason shown, and the user sent to log in. */
    fun onOauth401() {
        ToastUtil.toast(LoginUtils.getInstance().getMsg())
        LoginUtils.getInstance().logOut()
        // The context here is not an activity, so NEW_TASK is required. CLEAR_TASK drops every
        // screen of the expired session, so Back cannot return to them.
        startActivity(Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Registers with the push service; the client id then reaches BikeIntentService. */
    fun bindGetui() {
        // The service is initialized before the intent service is registered.
        PushManager.getInstance().initialize(this, BikePushService::class.java)
        PushManager.getInstance().registerPushIntentService(this, BikeIntentService::class.java)
    }

    /** Tells the bike API this device's push client id, once there is a session and an id. */
    fun sendCid() {
        val cid = LoginUtils.getInstance().getCid()
        // Without a session or a client id nothing is sent. The next call retries.
        if (!LoginUtils.getInstance().isAppLogin() || cid.isEmpty()) return
        HttpUtils.post(javaClass.simpleName, BikeConstans.baseUrl + BikeConstans.setPushCID,
                hashMapOf("param" to cid), object : StringHttpCall() {
            // The reply is ignored, so a failed registration goes unnoticed here.
            override fun onSuccess(response: String) {}
        })
    }
}
