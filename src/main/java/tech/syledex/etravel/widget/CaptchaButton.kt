/*
 * Sends a verification code to the held phone number and then locks the button through a
 * one-minute countdown. A click in normal or retry state switches status to countdown, starts a
 * per-second timer and posts the send request. Both subscriptions live in one CompositeDisposable.
 * When the timer ends, status becomes retry and the button is re-enabled, while a failed send or
 * initStatus cancels both and returns to normal.
 */
package tech.syledex.etravel.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.StringUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil

/**
 * 获取验证码按钮
 */
class CaptchaButton : Button, View.OnClickListener {

    /**
     * Holds both the countdown and the send request so that initStatus and detach can cancel them
     * together; clear() leaves it reusable for later clicks.
     */
    private val disposables = CompositeDisposable()

    /**
     * Must be set before a click, because a null or blank value makes onClick return without doing
     * anything.
     */
    var phone: String? = null

    private var status = STATUS_NORMAL

    companion object {
        const val STATUS_NORMAL = 1

        const val STATUS_COUNTDOWN = 2

        const val STATUS_RETRY = 3
    }

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing on detach stops the countdown and the pending request; a countdown so stopped
        // resets the button, so it can send again if reattached.
        disposables.clear()
        if (status == STATUS_COUNTDOWN) initStatus()
    }

    private fun init() {
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val phone = this.phone

        if (StringUtils.isTrimEmpty(phone)) {
            return
        }

        // Clicks during the countdown are ignored here, and the countdown also turns clickability
        // off.
        when (status) {
            STATUS_NORMAL, STATUS_RETRY -> {

                status = STATUS_COUNTDOWN
                startCountDown()

                // send a captcha
                val sendDisposable = NetworkClient.instance.api.sendMssUsingPOST(phone!!)
                        .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                        .map(RxUtils.checkResponse())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({


                        }, {
                            // A code that was not sent stops the countdown, so it can be asked for again.
                            initStatus()
                            ToastUtil.toast(it.message ?: "验证码发送失败")
                        })
                disposables.add(sendDisposable)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun startCountDown() {

        // The interval fires at once and then each second, and take(61) with 60 - t yields 60, 59
        // … 0, so the text runs from "60 秒后重新获取" down to "0 秒后重新获取" before completing.
        val countDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map { t -> 60 - t }
                .doOnSubscribe { _ -> isClickable = false }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t -> text = "$t 秒后重新获取" }, { _ ->
                    isClickable = true
                }, {
                    // Reached only after all 61 ticks; the error path above re-enables the button
                    // but leaves status unchanged.
                    status = STATUS_RETRY

                    isClickable = true
                    text = "重新获取"
                })
        disposables.add(countDownDisposable)
    }

    fun initStatus() {
        // Cancelling first stops a running countdown from completing later and overwriting status
        // with retry.
        disposables.clear()

        status = STATUS_NORMAL

        text = "验证码"
        isClickable = true
    }
}
