/*
 * Shows the signed-in user's profile, lets them edit name, company name and email, and routes the
 * remaining rows to other screens through ContainerActivity. Profile data lives in the udata
 * object held by LoginUtils: init() copies it into the views, and loadUserInfo() refreshes it from
 * the server on every resume and then calls init() again. Each edit opens a dialog whose result
 * goes to an update method. That method posts to the API on the io scheduler, turns an
 * unsuccessful response into an error, and on the main thread writes the new value into udata and
 * its TextView. Every subscription is added to the fragment's disposables collection.
 */
package tech.syledex.etravel.ui.car.me.info

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.dto.UploadPhotoidResponse
import tech.syledex.etravel.dto.UserInfoResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.widget.CaptchaButton

class UserInfoFragment : BaseFragment() {

    /**
     * Inflated once in onViewCreated and reused by every email dialog, so typed text stays between
     * openings. init() also writes the phone number into its CaptchaButton, which is why it must
     * exist before init() runs.
     */
    private lateinit var updateEmailView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The AppBarLayout in this layout is hidden even though haveToolbar() returns true.
        val appbarLayout = getView()!!.findViewById<AppBarLayout>(R.id.appbar_layout)
        appbarLayout.visibility = View.GONE

        // Inflated with a null parent and attachToRoot false, so the view only gets a parent when
        // the dialog's customView takes it.
        updateEmailView = LayoutInflater.from(context).inflate(R.layout.dialog_update_email, null, false)

        getView()!!.findViewById<LinearLayout>(R.id.btn_id_license).setOnClickListener {
            ContainerActivity.launchMeIdLicense(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_car_license).setOnClickListener {
            ContainerActivity.launchMeCarLicense(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_company_license).setOnClickListener {
            ContainerActivity.launchMeCompanyLicense(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_bill_info).setOnClickListener {
            ContainerActivity.launchBillInfo(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_wallet).setOnClickListener {
            ContainerActivity.launchMyMoney(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_bill_order).setOnClickListener {
            ContainerActivity.launchBillOrder(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_discount).setOnClickListener {
            ContainerActivity.launchDiscount(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_delr).setOnClickListener {
            ContainerActivity.launchDelr(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_order_list).setOnClickListener {
            ContainerActivity.launchOrderList(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_user_name).setOnClickListener {
            // The dialog is only built while the fragment is attached to an activity. The input is
            // prefilled with the name currently shown, and the callback runs only when the user
            // confirms the input.
            activity?.let {
                MaterialDialog.Builder(it)
                        .title("修改姓名")
                        .input("请输入你的姓名", getView()!!.findViewById<TextView>(R.id.tv_user_name).text?.toString()
                                ?: "") { _, input ->
                            updateUserName(input)
                        }
                        .show()
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_company_info).setOnClickListener {
            activity?.let {
                MaterialDialog.Builder(it)
                        .title("修改企业名称")
                        .input("修改企业名称", getView()!!.findViewById<TextView>(R.id.tv_company_name).text?.toString()
                                ?: "") { _, input ->
                            updateCompanyName(input)
                        }
                        .show()
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_email).setOnClickListener {
            activity?.let {
                // The captcha button is put back through initStatus() before each showing, because
                // the same button instance is shown again every time.
                updateEmailView.findViewById<CaptchaButton>(R.id.btn_send_msg).initStatus()
                MaterialDialog.Builder(it)
                        .title("添加邮箱")
                        .customView(updateEmailView, false)
                        .positiveText("确定")
                        .onPositive { _, _ ->
                            updateEmail()
                        }
                        .negativeText("取消")
                        .show()
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_modify_password).setOnClickListener {
            ContainerActivity.launchModifyPassword(context)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_logout).setOnClickListener {
            LoginUtils.getInstance().logout(context)
        }
    }

    /**
     * The checks run in order: code blank, then email blank, then email format. Only the first
     * failure is toasted, and nothing is sent. For example, an empty code with a bad email only
     * reports the missing code.
     */
    private fun updateEmail() {
        val code = updateEmailView.findViewById<AppCompatEditText>(R.id.edt_msg_code).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(code)) {
            ToastUtil.toast("请输入验证码")
            return
        }
        val email = updateEmailView.findViewById<AppCompatEditText>(R.id.edt_email).text?.toString() ?: ""
        if (StringUtils.isTrimEmpty(email)) {
            ToastUtil.toast("请输入邮箱")
            return
        }
        if (!RegexUtils.isEmail(email)) {
            ToastUtil.toast("请输入正确的邮箱")
            return
        }


        val udata = LoginUtils.getInstance().getUdata()
        // With no cached udata, the method does nothing at all, not even showing the loading
        // dialog.
        udata?.let {
            loadingDialog.show()

            val disposable = NetworkClient.instance.api
                    .updateEmailUsingPOST(email, code, udata.clienType, LoginUtils.getInstance().token())
                    .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                    .map {
                        // A response counts as a failure if isSuccess is false or errorCode is
                        // anything but "0". For example, isSuccess true with errorCode "1" still
                        // fails. Throwing inside map routes the server's msg to the error consumer
                        // below, which toasts it.
                        if (!it.isSuccess || "0" != it.errorCode) {
                            throw Throwable(it.msg)
                        }
                        it
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The cache is only changed after the server accepts, and the new address
                        // is stored in mrail, which init() prefers over mail.
                        udata.mrail = email
                        LoginUtils.getInstance().setUdata(udata)

                        view!!.findViewById<TextView>(R.id.tv_email).text = udata.mrail
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                    }, {
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            disposables.add(disposable)
        }
    }

    /**
     * A null or whitespace-only name returns silently without a toast.
     */
    private fun updateCompanyName(name: CharSequence?) {
        if (StringUtils.isTrimEmpty(name?.toString())) {
            return
        }
        val udata = LoginUtils.getInstance().getUdata()
        udata?.let {
            loadingDialog.show()

            // The endpoint takes the whole profile, so every other field is re-sent from the
            // cached udata. The new value goes in the company slot, and the cached name is passed
            // last unchanged.
            val disposable = NetworkClient.instance.api
                    .updateUserInfoUsingPOST(udata.clienType,
                            LoginUtils.getInstance().token(),
                            udata.mrail, udata.blf,
                            udata.icaf, udata.icar,
                            udata.diaf, udata.diac,
                            name?.toString(), udata.name)
                    .map { GsonUtils.getInstance().fromJson(it, UploadPhotoidResponse::class.java) }
                    .map {
                        if (!it.isSuccess || "0" != it.errorCode) {
                            throw RuntimeException(it.msg)
                        }
                        it
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The cached udata is mutated in place and then written back through
                        // setUdata, so later edits send this company name.
                        udata.company = name?.toString()
                        LoginUtils.getInstance().setUdata(udata)

                        view!!.findViewById<TextView>(R.id.tv_company_name).text = udata.company
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                    }, {
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })

            disposables.add(disposable)
        }
    }

    /**
     * This mirrors updateCompanyName, but here the cached company is re-sent and the new value
     * fills the last, name slot of the same request.
     */
    private fun updateUserName(name: CharSequence?) {
        if (StringUtils.isTrimEmpty(name?.toString())) {
            return
        }
        val udata = LoginUtils.getInstance().getUdata()
        udata?.let {
            loadingDialog.show()

            val disposable = NetworkClient.instance.api
                    .updateUserInfoUsingPOST(udata.clienType, LoginUtils.getInstance().token(),
                            udata.mrail, udata.blf,
                            udata.icaf, udata.icar,
                            udata.diaf, udata.diac,
                            udata.company, name?.toString())
                    .map { GsonUtils.getInstance().fromJson(it, UploadPhotoidResponse::class.java) }
                    .map {
                        if (!it.isSuccess || "0" != it.errorCode) {
                            throw RuntimeException(it.msg)
                        }
                        it
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The new name is stored only after the server succeeds, so a failed
                        // request leaves the old name both in the cache and on screen.
                        udata.name = name?.toString()
                        LoginUtils.getInstance().setUdata(udata)

                        view!!.findViewById<TextView>(R.id.tv_user_name).text = udata.name
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                    }, {
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })

            disposables.add(disposable)
        }
    }

    /**
     * This runs after onViewCreated, so updateEmailView is already inflated. Calling init() here
     * shows the cached profile before the network refresh started in onResume returns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("个人信息")
        showTitleBackButton()
        init()
    }

    /**
     * The profile is reloaded on every resume, so returning from the license, password or other
     * screens shows the server's current data.
     */
    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    /**
     * The raw JSON is parsed into UserInfoResponse and then passed through RxUtils.checkResponse()
     * before the result is used.
     */
    fun loadUserInfo() {
        val disposable = NetworkClient.instance.api
                .getUserInfoUsingPOST(LoginUtils.getInstance().token())
                .map {
                    // Prints the raw response string to standard output on the io thread.
                    println(it)
                    GsonUtils.getInstance().fromJson(it, UserInfoResponse::class.java)
                }
                .map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The server's udata replaces the cached object entirely, and init() then
                    // redraws every field from it.
                    LoginUtils.getInstance().setUdata(it.body.udata)
                    init()
                }, object : RxUtils.ProcessErrorConsumer() {
                    override fun onError(t: Throwable) {
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Reads only the cached udata. When none is cached, the views keep whatever they already show.
     */
    private fun init() {
        val udata = LoginUtils.getInstance().getUdata()
        udata?.let {
            view!!.findViewById<TextView>(R.id.tv_company_name).text = udata.company
            view!!.findViewById<TextView>(R.id.tv_user_name).text = udata.name
            view!!.findViewById<TextView>(R.id.tv_phone).text = udata.phone
            // The mrail field wins, and mail is used only when mrail is null. An empty mrail
            // string is still shown.
            view!!.findViewById<TextView>(R.id.tv_email).text = udata.mrail ?: udata.mail
            // The captcha button receives the cached phone number, so codes for the email change
            // go to the account's phone.
            updateEmailView.findViewById<CaptchaButton>(R.id.btn_send_msg).phone = udata.phone
            // The audit state codes "1" and "2" each get their own label, and any other value,
            // including null, falls to the third label.
            view!!.findViewById<TextView>(R.id.tv_status).text = when (udata.audState) {
                "1" -> "已通过"
                "2" -> "未通过"
                else -> "未审核"
            }
        }
    }

    /**
     * The layout resource that BaseFragment inflates for this screen.
     */
    override fun bindView(): Int {
        return R.layout.fragment_user_info
    }


    override fun haveToolbar(): Boolean {
        return true
    }

    companion object {
        /**
         * Returns a new instance with no arguments, since all data comes from LoginUtils and the
         * server.
         */
        fun instance(): UserInfoFragment {
            return UserInfoFragment()
        }
    }
}
