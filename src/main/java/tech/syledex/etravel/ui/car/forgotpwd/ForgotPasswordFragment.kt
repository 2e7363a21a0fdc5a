/*
 * Runs the password-reset screen. Each edit of the phone field is copied into the captcha button
 * so it always holds the current number. The step button checks the form and then calls
 * doForgotPwd, which sends the reset request on an IO thread. On success it shows the server
 * message and closes the host activity; on failure it shows the error text. The loading dialog is
 * shown before the request and dismissed on either outcome.
 */
package tech.syledex.etravel.ui.car.forgotpwd

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.widget.CaptchaButton

class ForgotPasswordFragment : BaseFragment() {

    companion object {
        fun instance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("忘记密码")
        showTitleBackButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatEditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence becomes an empty string, so the button's phone is never null and
                // is cleared when the field is emptied.
                requireView().findViewById<CaptchaButton>(R.id.captchaBtn).phone = s?.toString() ?: ""
            }

        })
        // Each check returns silently with no message: an empty phone, code, password or repeat,
        // or two passwords that differ, stops before any request is sent.
        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener {
            val phone = requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text?.toString() ?: ""
            if (StringUtils.isEmpty(phone)) {
                return@setOnClickListener
            }
            val msgCode = requireView().findViewById<AppCompatEditText>(R.id.edt_msg_code).text?.toString() ?: ""
            if (StringUtils.isEmpty(msgCode)) {
                return@setOnClickListener
            }
            val password = requireView().findViewById<AppCompatEditText>(R.id.edt_password).text?.toString() ?: ""
            if (StringUtils.isEmpty(password)) {
                return@setOnClickListener
            }
            val repassword = requireView().findViewById<AppCompatEditText>(R.id.edt_repassword).text?.toString() ?: ""
            if (StringUtils.isEmpty(repassword)) {
                return@setOnClickListener
            }


            // This is an exact string comparison, so a difference in case or trailing whitespace
            // counts as a mismatch.
            if (password != repassword) {
                return@setOnClickListener
            }

            doForgotPwd(phone, msgCode, password)
        }
    }

    private fun doForgotPwd(phone: String, captcha: String, password: String) {
        loadingDialog.show()

        // The API takes phone, password and captcha in that order, which differs from this
        // method's parameter order (phone, captcha, password).
        val disposableObserver = NetworkClient.instance
                .api
                .forgetPasswordUsingPOST(phone, password, captcha)
                .map { t: String -> GsonUtils.getInstance().fromJson(t, MsgResponse::class.java) }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: MsgResponse ->
                    loadingDialog.dismiss()

                    ToastUtil.toast(t.msg)

                    // activity is null once the fragment is detached, in which case nothing is
                    // closed.
                    activity?.finish()
                }, { err: Throwable ->
                    loadingDialog.dismiss()
                    // A throwable with no message shows an empty toast.
                    ToastUtil.toast(err.message ?: "")
                })

        // Storing the subscription in the base fragment's disposables keeps it reachable for later
        // disposal.
        disposables.add(disposableObserver)
    }

    override fun bindView(): Int {
        return R.layout.fragment_forgot_pwd
    }

    override fun haveToolbar(): Boolean {
        return true
    }
}
