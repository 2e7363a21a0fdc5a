/*
 * Changes the user's password. A tap on confirm checks the old, new and repeated new password in
 * that order, and the first check that fails shows a toast and stops. Once all three pass, it
 * posts both passwords with the stored login token, parses the reply as a LoginTokenResponse and
 * toasts its message on the main thread. The subscription is added to the disposables collection
 * inherited from BaseFragment.
 */
package tech.syledex.etravel.ui.car.me.password

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.blankj.utilcode.util.StringUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tech.syledex.etravel.R
import tech.syledex.etravel.dto.LoginTokenResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil

class ModifyPasswordFragment : BaseFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The confirm button is the only thing that starts the password change.
        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener { onConfirmClick() }
    }

    private fun onConfirmClick() {
        // view!! relies on the tap arriving while the view exists. Null text becomes "", so an
        // empty field and a field of only spaces both fail isTrimEmpty.
        val oldPwd = view!!.findViewById<AppCompatEditText>(R.id.old_pwd).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(oldPwd)) {
            ToastUtil.toast("请输入旧密码")
            return
        }

        val newPwd = view!!.findViewById<AppCompatEditText>(R.id.new_pwd).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(newPwd)) {
            ToastUtil.toast("请输入新密码")
            return
        }

        val newPwdVerify = view!!.findViewById<AppCompatEditText>(R.id.new_pwd_verify).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(newPwdVerify)) {
            ToastUtil.toast("请输入确认新密码")
            return
        }
        // The two entries are compared exactly, with no trimming. For example, "abc" and "abc "
        // are both non-blank, so they pass the checks above but still get the mismatch toast.
        if (newPwd != newPwdVerify) {
            ToastUtil.toast("新密码确认错误，请重新输入")
            return
        }

        // The reply's msg is shown whether or not the change worked, because there is no response
        // check in this chain. A thrown error shows its message instead.
        val disposable = NetworkClient.instance.api
                .amendPasswordUsingPOST(oldPwd, newPwd, LoginUtils.getInstance().token())
                .map { GsonUtils.getInstance().fromJson(it, LoginTokenResponse::class.java) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showMsg(it.msg)
                }, {
                    showMsg(it.message)
                })
        disposables.add(disposable)
    }

    private fun showMsg(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("修改密码")
        showTitleBackButton()
    }

    override fun bindView() = R.layout.fragment_modify_password

    override fun haveToolbar() = true

    companion object {
        fun instance() = ModifyPasswordFragment()
    }
}
