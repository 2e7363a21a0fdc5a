/*
 * Answers login-state questions and stores per-user strings, as a lazily created singleton reached
 * through getInstance. It reads two sources: the serialized token and user data kept by Configure,
 * and its own APP_data SharedPreferences store. That store holds plain values such as the token,
 * deposit status, balances, phone and image path. Only Configure.saveLoginToken writes the token
 * into both stores, so isLogin and isAppLogin can disagree after the other token writers run.
 */
package tech.syledex.etravel.util

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import tech.syledex.etravel.data.LoginToken
import tech.syledex.etravel.data.Udata
import tech.syledex.etravel.ui.ContainerActivity

/**
 * @Desc  判断用户是否登录
 */
class LoginUtils {

    private var mLoginToken: LoginToken? = null
    private var mUdata: Udata? = null
    private var phone = "10000"

    //是否登录
    fun isLogin(): Boolean {
        // Reads the persisted token on each call rather than the in-memory field, so a token saved
        // by Configure counts at once. A blank token string counts as logged out.
        val loginToken = Configure.getLoginToken()
        if (loginToken != null && !StringUtils.isTrimEmpty(loginToken.token)) {
            return true
        }
        return false
    }

    //是否是企业用户
    fun isCompanyUser(): Boolean {
        return CommonUtils.isCompanyUser(getInstance().getUdata())
    }

    /**
     * 是否押金
     */
    fun isCashPledge(): Boolean {
        val udata = getUdata()
        // True when the user record shows a positive pledge or a payment succeeded this session.
        // For example, cashPle 0 with the flag false gives false, while a missing record with the
        // flag true gives true.
        return (udata?.cashPle ?: 0F) > 0F || Constants.isPayCashPledgeSuccess
    }

    fun token(): String? {
        return getAppToken()
    }

    /**
     * Falls back from in-memory mUdata, to the JSON saved by Configure, to the user data inside
     * the login token. Results from the later sources are not cached in mUdata, so each such call
     * reads storage again.
     */
    fun getUdata(): Udata? {
        var udata = mUdata
        if (udata == null) {
            udata = Configure.getUdata()
        }
        if (udata == null) {
            val loginToken = getLoginToken()
            if (loginToken != null) {
                udata = loginToken.getUdataObject()
            }
        }
        return udata
    }

    fun setUdata(udata: Udata) {
        // Writes storage before memory, so getUdata returns this value even after the process
        // restarts.
        Configure.saveUdata(udata)
        mUdata = udata
    }

    fun logout(context: Context?) {
        // A null context returns without clearing anything.
        if (context == null) {
            return
        }
        mUdata = null
        mLoginToken = null
        // Besides clearing the persisted token, this also empties the APP_data token, so both
        // login checks turn false.
        Configure.saveLoginToken(null)
        ContainerActivity.startLogin(context)
    }

    private fun getLoginToken(): LoginToken? {
        return mLoginToken ?: Configure.getLoginToken()
    }

    fun isAppLogin(): Boolean {
        return !StringUtils.isEmpty(getSp().getString("token", "")) //登录状态
    }

    fun setDepositStatus(depositStatus: String) {
        getSp().put("depositStatus", depositStatus)
    }

    fun setMsg(msg: String) {
        getSp().put("msg", msg)
    }

    /**
     * This getter and those for cash pledge, amount, integral and pledge amount return "0" when
     * the key was never stored.
     */
    fun getDepositStatus(): String {
        return getSp().getString("depositStatus", "0")
    }

    fun setCashPledge(cashPledge: String) {
        getSp().put("cashPledge", cashPledge)
    }

    fun getCashPledge(): String {
        return getSp().getString("cashPledge", "0")
    }

    fun getMsg(): String {
        return getSp().getString("msg", "登陆失效，请重新登录")
    }

    fun setAmount(amount: String) {
        getSp().put("amount", amount)
    }

    fun getAmount(): String {
        return getSp().getString("amount", "0")
    }


    fun setIntegral(integral: String) {
        getSp().put("integral", integral)
    }

    fun getIntegral(): String {
        return getSp().getString("integral", "0")
    }

    fun getCid(): String {
        return getSp().getString("cid")
    }

    fun setCid(cid: String) {
        getSp().put("cid", cid)
    }

    fun setCashPledgeAmount(cashPledgeAmount: String) {
        getSp().put("cashPledgeAmount", cashPledgeAmount)
    }

    fun getCashPledgeAmount(): String {
        return getSp().getString("cashPledgeAmount", "0")
    }

    fun setUsername(username: String) {
        getSp().put("username", username)
    }

    fun getUsername(): String {
        return getSp().getString("username", "")
    }

    fun setImgPath(imgPath: String) {
        getSp().put("imgPath", imgPath)
    }

    fun getImgPath(): String {
        return getSp().getString("imgPath", "")
    }

    fun getAppToken(): String {
        return getSp().getString("token")
    }

    fun setAppToken(token: String) {
        getSp().put("token", token)
    }

    /**
     * Empties only the APP_data token. isAppLogin turns false, but the token kept by Configure and
     * isLogin are left as they were.
     */
    fun logOut() {
        getSp().put("token", "")
    }

    fun setPhone(p: String) {
        phone = p
        getSp().put("phone", p)
    }

    fun putLastTime(time: String) {
        getSp().put("LoatTime", time)
    }

    fun getLastTime(): String {
        return getSp().getString("LoatTime")
    }

    fun getPhone(): String {
        return getSp().getString("phone")
    }

    fun getSp(): SPUtils {
        return SPUtils.getInstance("APP_data")
    }

    companion object {
        @Volatile
        private var INSTANCE: LoginUtils? = null

        /**
         * Double-checked locking on the volatile field gives concurrent first callers one shared
         * instance.
         */
        fun getInstance(): LoginUtils {
            if (INSTANCE == null) {
                synchronized(LoginUtils::class) {
                    if (INSTANCE == null) {
                        INSTANCE = LoginUtils()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
