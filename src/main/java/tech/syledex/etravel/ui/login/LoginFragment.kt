/*
 * Shows the login screen, sends the entered phone and password to the login endpoint, and parses
 * the raw response into LoginTokenResponse on the IO scheduler. The register and forgot-password
 * links open other screens through ContainerActivity. A login click shows the loading dialog, and
 * every outcome path dismisses it in showLoginSuccess or showError. A login succeeds only when
 * isSuccess() is true and errorCode is "0". Even then, accounts whose iscarmanger flag is "false"
 * are refused before the token and udata are stored and the management screen opens.
 */
package tech.syledex.etravel.ui.login

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.LoginTokenResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Configure
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

class LoginFragment : BaseFragment() {

    companion object {
        fun instance() = LoginFragment()
    }

    override fun bindView() = R.layout.fragment_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.register).setOnClickListener { ContainerActivity.launchRegister(context) }
        requireView().findViewById<TextView>(R.id.forgot).setOnClickListener { ContainerActivity.launchForgotPWD(context) }

        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            val phone = requireView().findViewById<AppCompatEditText>(R.id.edt_phone).text?.toString()
            // Blank or whitespace-only input ends the click silently, with no message and no
            // request.
            if (StringUtils.isTrimEmpty(phone)) {
                return@setOnClickListener
            }
            val password = requireView().findViewById<AppCompatEditText>(R.id.edt_password).text?.toString()
            if (StringUtils.isTrimEmpty(password)) {
                return@setOnClickListener
            }
            loadingDialog.show()

            // The subscription is kept in disposables, and results are observed on the main thread
            // because both handlers touch the dialog and show toasts.
            disposables.add(NetworkClient.instance.api.loginUsingPOST7(phone, password)
                .map {
                    GsonUtils.getInstance().fromJson(it, LoginTokenResponse::class.java)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccess() && it.errorCode == "0") {
                        showLoginSuccess(it)
                    } else {
                        showError(RuntimeException(it.msg))
                    }
                }, {
                    showError(it)
                }))

        }
    }

    internal fun showLoginSuccess(loginTokenResponse: LoginTokenResponse) {
        loadingDialog.dismiss()

        // Only car manager accounts may log in
        if (loginTokenResponse.body.iscarmanger == "false"){
            ToastUtil.toast("不是管理员账户")
            return;
        }
        println(loginTokenResponse.msg)
        Configure.saveLoginToken(loginTokenResponse.body)
        Configure.saveUdata(loginTokenResponse.body.udataObject)

        ContainerActivity.launchManagement(context)
        // Finishing the host activity keeps the login screen from staying under the management
        // screen.
        activity?.finish()
    }

    internal fun showError(e: Throwable) {
        loadingDialog.dismiss()
        Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
    }
}
