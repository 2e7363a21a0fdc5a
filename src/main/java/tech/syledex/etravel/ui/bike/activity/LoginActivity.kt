/*
 * Runs a phone login screen that switches between SMS-code and password modes, and can request an
 * SMS code that then drives a 60-second countdown on the send button. The fields countdown, time
 * and isPause are shared by sendSMS, loginType, onActivityResult and onDestroy. The countdown only
 * ticks after loginType has set isPause to false, which initView does at startup. A successful
 * login stores the returned token and profile fields through LoginUtils, binds push through the
 * application, then closes the screen.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import tech.syledex.etravel.ETravelApplication
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.domain.Login
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class LoginActivity : BaseActivity() {

    /**
     * Holds the running countdown subscription. When it is non-null and not yet disposed, a
     * countdown is in progress and further SMS responses are ignored.
     */
    var countdown: Disposable? = null
    /**
     * Chooses which field login() checks and which label value it sends: "2" with securityCode, or
     * "1" with password.
     */
    var isCodeLogin = true
    override  fun initData() {

    }
    override  fun initView() {
        // Runs the mode switch once at startup so the fields match the toggle label in the layout.
        // It also clears isPause so a later countdown can tick.
        loginType(null)
    }

    override  fun contentLayoutId(): Int {
        return R.layout.activity_login
    }

    override  fun hiddenTitlebar(): Boolean {
        return true
    }

    override  fun permission(): Boolean {
        return false
    }
    override  fun onResume() {
        super.onResume()
    }
    override  fun onPause() {
        super.onPause()
    }

    /**
     * Seconds left on the send button. Each tick shows time and then decrements it, so the button
     * reads 60 down to 0 over 61 ticks. On the 62nd tick time is -1, the idle label comes back and
     * time resets to 60.
     */
    var time = 60
    /**
     * Feeds the takeWhile in the countdown: while it is true, the interval completes at its first
     * tick. It starts true and is set to false by loginType and onDestroy.
     */
    var isPause = true
    fun sendSMS(v: View?) {
        // Acts only while the button shows one of its two idle labels, so taps during a countdown
        // do nothing.
        if ("获取验证码" == (findViewById(R.id.send_code) as TextView).text || "重新发送" == (findViewById(R.id.send_code) as TextView).text) {
            // The checks run in order: starts with "1", then not blank, then exactly 11 characters
            // after trimming. An empty field already fails this first check.
            if (!(findViewById(R.id.input_phone) as EditText).text.toString().startsWith("1")) {
                ToastUtil.toast("请输入11位有效手机号")
                return
            }
            val phone = (findViewById(R.id.input_phone) as EditText).text.toString()
            if (phone.trim().length == 0) {
                ToastUtil.toast("请输入手机号")
                return
            }
            val phone1 = (findViewById(R.id.input_phone) as EditText).text.toString()
            if (phone1.trim().length != 11) {
                ToastUtil.toast("请输入11位有效手机号")
                return
            }
            // Sends the trimmed phone number as the end of the GET URL path.
            HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.loginMessage + (findViewById(R.id.input_phone) as EditText).text.toString().trim(),
                    object : StringHttpCall() {
                        override fun onSuccess(response: String) {
                            // Drops the response if a countdown is already running, so two
                            // intervals never update the button at once.
                            if (countdown != null && !countdown!!.isDisposed) {
                                return
                            }
                            val msgResponse = GsonUtils.getInstance().fromJson(response, MsgResponse::class.java)
                            if (msgResponse.isSuccess) {
                                ToastUtil.toast("验证码已发送")
                                // The interval is created on the io scheduler, and its ticks are
                                // moved to the main thread before the button text changes.
                                countdown = Observable.interval(1, TimeUnit.SECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .takeWhile({ aLong -> !isPause })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe { aLong ->
                                            (findViewById(R.id.send_code) as TextView).text = "$time" + "秒后重新发送"
                                            if (time <= -1) {
                                                (findViewById(R.id.send_code) as TextView).text = "重新发送"
                                                // Disposing from inside its own subscriber stops
                                                // later ticks. Resetting time lets the next send
                                                // start again from 60.
                                                countdown?.dispose()
                                                time = 60
                                            } else {
                                                time--
                                            }
                                        }
                            } else {
                                ToastUtil.toast(msgResponse.msg)
                            }

                        }

                        override fun onStart() {
                            // The loading dialog stays up from request start until onFinish,
                            // whether the request succeeds or fails.
                            loadingDialog.show()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            loadingDialog.dismiss()
                        }

                        override fun onError(response: String) {
                            super.onError(response)
                            ToastUtil.toast(getString(R.string.net_error))
                        }
                    })
        }
    }

    /**
     * Works as a toggle. The login_type label names the mode to switch to, and after each switch
     * it is rewritten to name the other mode. It first cancels any countdown, restores the idle
     * button text, resets time and clears both secret fields.
     */
    fun loginType(v: View?) {
        if (countdown != null) {
            (findViewById(R.id.send_code) as TextView).text = "获取验证码"
            countdown?.dispose()
        }
        time = 60
        isPause = false
        (findViewById(R.id.input_verify_code) as EditText).setText(null)
        (findViewById(R.id.input_pwd) as EditText).setText(null)
        // Example: if the label equals pwd_login, the screen switches to password mode, hides the
        // send button and relabels the toggle to sms_login. Otherwise code mode returns and the
        // label goes back to pwd_login.
        if (getString(R.string.pwd_login) == (findViewById(R.id.login_type) as TextView).text) {
            isCodeLogin = false
            (findViewById(R.id.input_pwd) as EditText).hint = "请输入密码"
            (findViewById(R.id.input_pwd) as EditText).visibility = View.VISIBLE
            (findViewById(R.id.input_verify_code) as EditText).visibility = View.GONE
            (findViewById(R.id.login_type) as TextView).text = getString(R.string.sms_login)
            (findViewById(R.id.send_code) as TextView).visibility = View.INVISIBLE
            // Moves focus to the password field only when a phone number is already entered.
            if ((findViewById(R.id.input_phone) as EditText).text.trim().length > 0) {
                (findViewById(R.id.input_pwd) as EditText).isFocusableInTouchMode = true
                (findViewById(R.id.input_pwd) as EditText).isFocusable = true
                (findViewById(R.id.input_pwd) as EditText).requestFocus()
            }
        } else {
            (findViewById(R.id.input_verify_code) as EditText).visibility = View.VISIBLE
            (findViewById(R.id.input_pwd) as EditText).visibility = View.GONE
            isCodeLogin = true
            (findViewById(R.id.login_type) as TextView).text = getString(R.string.pwd_login)
            (findViewById(R.id.send_code) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Checks the phone first, then the secret for the current mode. The code check uses the
     * untrimmed length, while the password check uses the trimmed length.
     */
    fun login(v: View) {
        if ((findViewById(R.id.input_phone) as EditText).text.toString().trim().length == 0) {
            ToastUtil.toast("请输入手机号")
            return
        }
        val parame = HashMap<String, String>()
        if (isCodeLogin) {
            if ((findViewById(R.id.input_verify_code) as EditText).text.length == 0) {
                ToastUtil.toast("请输入验证码")
                return
            } else {
                parame["label"] = "2"
                parame["securityCode"] = (findViewById(R.id.input_verify_code) as EditText).text.toString().trim()
            }
        } else {
            if ((findViewById(R.id.input_pwd) as EditText).text.trim().length == 0) {
                ToastUtil.toast("请输入密码")
                return
            } else {
                parame["label"] = "1"
                parame["password"] = (findViewById(R.id.input_pwd) as EditText).text.toString().trim()
            }
        }
        // The phone is always added last, after the mode-specific label and secret.
        parame["phone"] = (findViewById(R.id.input_phone) as EditText).text.toString().trim()
        HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.login, parame,
                object : StringHttpCall() {
                    override fun onSuccess(response: String) {
                        val login = GsonUtils.getInstance().fromJson(response, Login::class.java)
                        // On success the token and the trimmed phone are always stored. Each
                        // optional profile field is stored only when it is non-empty, so a value
                        // saved earlier stays when the server sends it blank.
                        if (login.isSuccess) {
                            val token = login.body.token
                            LoginUtils.getInstance().setPhone((findViewById(R.id.input_phone) as EditText).text.toString().trim())
                            LoginUtils.getInstance().setAppToken(token)
                            if (login.body.data != null) {
                                if (!TextUtils.isEmpty(login.body.data.username)) {
                                    LoginUtils.getInstance().setUsername(login.body.data.username)
                                }
                                if (!TextUtils.isEmpty(login.body.data.imgPath)) {
                                    LoginUtils.getInstance().setImgPath(login.body.data.imgPath)
                                }
                                if (!TextUtils.isEmpty(login.body.data.integral)) {
                                    LoginUtils.getInstance().setIntegral(login.body.data.integral)
                                }
                                if (!TextUtils.isEmpty(login.body.data.depositStatus)) {
                                    LoginUtils.getInstance().setDepositStatus(login.body.data.depositStatus)
                                }
                                if (!TextUtils.isEmpty(login.body.data.amount)) {
                                    LoginUtils.getInstance().setAmount(login.body.data.amount)
                                }
                                if (!TextUtils.isEmpty(login.body.data.cashPledgeAmount)) {
                                    LoginUtils.getInstance().setCashPledgeAmount(login.body.data.cashPledgeAmount)
                                }
                                if (!TextUtils.isEmpty(login.body.data.cashPledge)) {
                                    LoginUtils.getInstance().setCashPledge(login.body.data.cashPledge)
                                }
                            }
                            // Calls bindGetui and then sendCid on the application, then finishes
                            // this activity.
                            val eTravelApplication = application as ETravelApplication
                            eTravelApplication.bindGetui()
                            eTravelApplication.sendCid()
                            finish()
                        }
                        // The server message is toasted whether or not the login succeeded.
                        ToastUtil.toast(login.msg)
                    }

                    override fun onStart() {
                        loadingDialog.show()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        loadingDialog.dismiss()
                    }

                    override fun onError(response: String) {
                        // A transport error shows the generic network message instead of the
                        // server text.
                        super.onError(response)
                        ToastUtil.toast(getString(R.string.net_error))
                    }
                })
    }

    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Triggered when any started activity returns result code 200; requestCode is not checked.
        // It clears the phone and both secrets, stops the countdown, resets time and restores the
        // idle send label.
        if (resultCode == 200) {
            (findViewById(R.id.input_verify_code) as EditText).setText(null)
            (findViewById(R.id.input_pwd) as EditText).setText(null)
            if (countdown != null) {
                countdown?.dispose()
            }
            time = 60
            (findViewById(R.id.input_phone) as EditText).setText(null)
            (findViewById(R.id.send_code) as TextView).text = "获取验证码"


        }
    }

    fun rideKnow(v: View) {
        startActivity(Intent(this, RideKnowActivity::class.java))
    }

    fun register(v: View) {
        // Request code 100. onActivityResult acts on RegisterActivity's result code alone.
        startActivityForResult(Intent(this, RegisterActivity::class.java), 100)
    }

    override  fun onDestroy() {
        super.onDestroy()
        // Sets isPause to false before disposing the countdown, which then stops any further ticks
        // from reaching destroyed views.
        isPause = false
        if (countdown != null) {
            countdown?.dispose()
        }
    }
}
