/*
 * Collects name, phone, password, SMS code and a chosen city, then posts them to the register
 * endpoint. sendMSM checks the phone and requests a code by GET. On success it starts a one-second
 * interval that counts down on the send-code label. The countdown Disposable blocks a second timer
 * and is disposed when the count ends or in onDestroy. inputPlace opens CityActivity with request
 * 100, and onActivityResult keeps the picked City, which register sends as the area. Both requests
 * show loadingDialog from onStart to onFinish.
 */
package tech.syledex.etravel.ui.bike.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.citypicker.CityActivity
import tech.syledex.etravel.ui.bike.citypicker.bean.City
import tech.syledex.etravel.ui.bike.domain.RegisterCode
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

/**
 * 注册页面
 */
class RegisterActivity : BaseActivity() {
    /**
     * Null until a city comes back from CityActivity; register adds the area map only when it is
     * set.
     */
    var city: City? = null
    override fun contentLayoutId(): Int {
        return R.layout.activity_register
    }
    /**
     * Seconds left in the resend countdown; it goes down once per tick and is put back to 60 when
     * the count ends.
     */
    var time = 60
    /**
     * Stays null until the first code is sent; afterwards a disposed value means no countdown is
     * running.
     */
    var countdown: Disposable? = null

    override fun initView() {
        setCenterTitle("注册")
        // Set up front so the parent receives result code 200 whenever this page closes.
        setResult(200)
    }

    override fun initData() {

    }


    fun sendMSM(v: View?) {

        // The label reads one of these two idle texts only when no countdown is showing, so taps
        // during a countdown do nothing.
        if ("获取验证码" ==findViewById<TextView>(R.id.send_code).text.toString() ||"重新发送" ==findViewById<TextView>(R.id.send_code).text.toString()){
            // The checks run in order: a leading 1, then not blank, then exactly 11 characters
            // after trimming. For example, "1380013800" fails the last check with 10 characters.
            if (!findViewById<EditText>(R.id.input_phone).text.toString().startsWith("1")) {
                ToastUtil.toast("请输入11位有效手机号")
                return
            }

            if (findViewById<EditText>(R.id.input_phone).text.toString().trim().isEmpty()) {
                ToastUtil.toast("请输入手机号")
                return
            }

            if (findViewById<EditText>(R.id.input_phone).text.toString().trim().length != 11) {
                ToastUtil.toast("请输入11位有效手机号")
                return
            }

            // The phone number is appended trimmed to the code endpoint URL, as it was checked.
            HttpUtils.get(TAG,
                    BikeConstans.baseUrl + BikeConstans.authenticationCode + findViewById<EditText>(R.id.input_phone).text.toString().trim(), object : tech.syledex.etravel.ui.bike.http.StringHttpCall() {
                override fun onStart() {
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

                override fun onSuccess(response: String) {
                    // If a countdown is still live, the response is ignored without parsing, so a
                    // second timer is never started.
                    if (countdown != null) if (!countdown!!.isDisposed) return

                    val bean = GsonUtils.getInstance().fromJson<RegisterCode>(response, RegisterCode::class.java)

                    if (bean.isSuccess) {
                        ToastUtil.toast("验证码已发送")

                        countdown = Observable.interval(1, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Long>{
                                    override fun accept(t: Long) {
                                        // The label is written before the check, so it shows 60
                                        // down to 0 over 61 ticks. On the next tick time is -1,
                                        // and the same call replaces the text with "重新发送".
                                        findViewById<TextView>(R.id.send_code).text = time.toString() + "秒后重新发送"
                                        // 倒计时结束，恢复按钮并重置计时
                                        if (time <= -1) {
                                            findViewById<TextView>(R.id.send_code).text = "重新发送"
                                            countdown?.dispose()
                                            time = 60
                                        } else {
                                            time--
                                        }
                                    }
                                })

                    } else
                        ToastUtil.toast(bean.msg)

                }
            })

        }




    }

    /**
     * 注册
     * @param v
     */
    fun register(v: View) {
        // The fields are checked in order and the first failure shows its toast and stops, so no
        // request is sent.
        if (findViewById<EditText>(R.id.input_username).text.length == 0) {
            ToastUtil.toast("请输入姓名")
            return
        }
        if (findViewById<EditText>(R.id.input_phone).text.length == 0 || findViewById<EditText>(R.id.input_phone).text.toString().trim().length != 11) {
            ToastUtil.toast("请输入11位有效手机号")
            return
        }
        if (findViewById<EditText>(R.id.input_pwd).text.length == 0) {
            ToastUtil.toast("请输入密码")
            return
        }
        // Only the trimmed length is tested: 8 to 15 characters pass, while 7 or 16 are rejected.
        if (findViewById<EditText>(R.id.input_pwd).text.toString().trim().length < 8 || findViewById<EditText>(R.id.input_pwd).text.toString().trim().length > 15) {
            ToastUtil.toast("密码必须是8-15位英文字母与数字的组合")
            return
        }
        if (findViewById<EditText>(R.id.input_verify_code).text.length == 0) {
            ToastUtil.toast("请输入验证码")
            return
        }

        // The place field is filled only through onActivityResult, so a non-empty label normally
        // means city was set too.
        if (findViewById<TextView>(R.id.input_place).text.length == 0) {
            ToastUtil.toast("请选择常用地点")
            return
        }

        // The area is nested as its own map holding the city's id, code and type, alongside the
        // flat text fields.
        val params = HashMap<String, Any>()
        try {
            if (city != null) {
                val area = HashMap<String, Any?>()
                area["id"] = city!!.id
                area["code"] = city!!.code
                area["type"] = city!!.type
                params["area"] = area
            }
        } catch (e: Exception) {

        }

        // The trimmed values are what the server receives, the same way the checks above measured
        // them.
        params["mobile"] = findViewById<EditText>(R.id.input_phone).text.toString().trim()
        params["password"] = findViewById<EditText>(R.id.input_pwd).text.toString().trim()
        params["username"] = findViewById<EditText>(R.id.input_username).text.toString().trim()
        params["securityCode"] = findViewById<EditText>(R.id.input_verify_code).text.toString().trim()

        HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.userRegister, params, object : tech.syledex.etravel.ui.bike.http.StringHttpCall() {
            override fun onStart() {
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

            // finish runs only when the server reports success, but bean.msg is shown as a toast
            // either way.
            override fun onSuccess(response: String) {
                val bean = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                if (bean.isSuccess)
                    finish()
                ToastUtil.toast(bean.msg)

            }
        })

    }

    /**
     * 输入地点
     * @param v
     */
    fun inputPlace(v: View) {
        // Request code 100 is what onActivityResult looks for to tell this pick apart from other
        // results.
        startActivityForResult(Intent(this@RegisterActivity, CityActivity::class.java), 100)
    }

    /**
     * The city comes back as a Serializable extra under "city" and is cast to City. The label
     * shows its name, and the object is kept for the area parameters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && requestCode == 100 && data != null) {
            city = data.getSerializableExtra("city") as City
            findViewById<TextView>(R.id.input_place).text = city?.name
        }
    }

    /**
     * Disposing here stops the interval from writing to the label after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countdown != null && countdown != null)
            countdown!!.dispose()
    }
}
