/*
 * Collects optional front and back car licence photos during registration, uploads whichever were
 * picked, then submits the registration and logs in. Picking a photo stores its PickResult and
 * previews the bitmap, and both the skip and step buttons run the same save path. Each upload runs
 * on the io scheduler, and on the main thread it records the returned path, clears its busy flag
 * and tries to register. Registration goes ahead only once no started upload is still busy, and it
 * sends the fields held in RegisterUtils, including both paths. On success a dialog leads to
 * login, which saves the token and user data and opens the home screen.
 */
package tech.syledex.etravel.ui.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.LoginTokenResponse
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.ui.ContainerActivity
import tech.syledex.etravel.util.Configure
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.RegisterUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.UploadUtils

class RegisterLicenseCarFragment : BaseFragment() {


    /**
     * Set only by a pick with no error; while null, that side is not uploaded.
     */
    private var frontImage: PickResult? = null
    private var backImage: PickResult? = null

    override fun bindView(): Int {
        return R.layout.fragment_register_license_car
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.btn_car_license_front).setOnClickListener {
            // A failed pick keeps the earlier selection and preview and only shows the error
            // message.
            PickImageDialog.build(PickImageUtils.getPickSetup2()).setOnPickResult {
                if (it.error == null) {
                    frontImage = it
                    requireView().findViewById<ImageView>(R.id.iv_car_license_front).setImageBitmap(it.bitmap)
                } else {
                    Toast.makeText(context, it.error.message, Toast.LENGTH_SHORT).show()
                }
            }.show(activity)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_car_license_back).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2()).setOnPickResult {
                if (it.error == null) {
                    backImage = it
                    requireView().findViewById<ImageView>(R.id.iv_car_license_back).setImageBitmap(it.bitmap)
                } else {
                    Toast.makeText(context, it.error.message, Toast.LENGTH_SHORT).show()
                }
            }.show(activity)
        }
        // Skipping runs the same save, so any photos already picked are still uploaded.
        requireView().findViewById<Button>(R.id.btn_skip).setOnClickListener { doSave() }
        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener { doSave() }
    }


    /**
     * Shows the loading dialog once, then either registers at once or starts one upload per picked
     * photo. With both picked, each success calls updateUserInfo, and the busy-flag check lets
     * only the later of the two register.
     */
    private fun doSave() {
        val f = frontImage
        val b = backImage
        loadingDialog.show()
        if (f == null && b == null) {
            updateUserInfo()
            return
        } else {
            if (f != null) {
                // The flag is set before subscribing so that a back upload finishing first returns
                // early instead of registering without the front path.
                isFrontUploading = true
                val d = UploadUtils.upload(f).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    isFrontUploading = false
                    frontPath = it.body.path
                    updateUserInfo()
                }) {
                    it.printStackTrace()
                    loadingDialog.dismiss()
                    // On failure this callback dismisses the dialog, shows the message and does
                    // not try to register.
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
                disposables.add(d)
            }
            if (b != null) {
                isBackUploading = true
                val d1 = UploadUtils.upload(b).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    isBackUploading = false
                    backPath = it.body.path
                    updateUserInfo()
                }) {
                    it.printStackTrace()
                    loadingDialog.dismiss()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
                disposables.add(d1)
            }
        }

    }

    /**
     * These keep values from earlier saves, so a photo left unchanged on a retry keeps its stored
     * path.
     */
    private var frontPath: String? = null
    private var backPath: String? = null
    /**
     * These are written only on the main thread, because both upload callbacks observe there.
     */
    private var isBackUploading = false
    private var isFrontUploading = false

    // Registers only once no image upload is still running
    @Synchronized
    private fun updateUserInfo() {
        // Example: front and back both picked, and the back finishes first. isFrontUploading is
        // still true, so this returns, and the front's later callback performs the single
        // registration.
        if (isBackUploading || isFrontUploading) return
        RegisterUtils.diaf = frontPath
        RegisterUtils.diac = backPath
        // The raw response string is parsed into MsgResponse and passed through
        // RxUtils.checkResponse, so a rejected response reaches the error callback.
        val d1 = NetworkClient.instance.api.personRegisterUsingPOST(RegisterUtils.phone, RegisterUtils.password,
                RegisterUtils.code, RegisterUtils.clientype, RegisterUtils.company,
                RegisterUtils.name, RegisterUtils.blf, RegisterUtils.icaf, RegisterUtils.icar, RegisterUtils.diaf,
                RegisterUtils.diac)
                .map {
                    println(it)
                    GsonUtils.getInstance().fromJson(it, MsgResponse::class.java)
                }.map(RxUtils.checkResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    showSuccess(it)
                }) {
                    loadingDialog.dismiss()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }

        disposables.add(d1)
    }

    /**
     * Shows the server message as a toast and in a dialog whose confirm button starts login.
     * Without an attached activity only the toast appears.
     */
    private fun showSuccess(it: MsgResponse) {
        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
        activity?.let { fragmentActivity ->
            MaterialDialog.Builder(fragmentActivity).title("温馨提示")
                    .content(it.msg)
                    .positiveText("确定")
                    .onPositive { dialog, which -> doLogin() }
                    .show()
        }
    }

    private fun doLogin() {
        loadingDialog.show()
        // Logs in with the phone and password just registered, parsing the raw response into
        // LoginTokenResponse.
        val d = NetworkClient.instance.api.loginUsingPOST7(RegisterUtils.phone, RegisterUtils.password)
                .map { GsonUtils.getInstance().fromJson(it, LoginTokenResponse::class.java) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadingDialog.dismiss()
                    // Login counts as successful only when isSuccess is true and errorCode is
                    // exactly "0". Otherwise the server msg is shown.
                    if (it.isSuccess && it.errorCode == "0") {
                        showLoginSuccess(it)
                    } else {
                        ToastUtil.toast(it.msg)
                    }
                }) {
                    loadingDialog.dismiss()
                    // A null exception message falls back to an empty string for the toast.
                    ToastUtil.toast(it.message ?: "")
                }
        disposables.add(d)
    }

    private fun showLoginSuccess(loginTokenResponse: LoginTokenResponse) {
        // The token and its user data are saved before the home screen is launched.
        Configure.saveLoginToken(loginTokenResponse.body)
        Configure.saveUdata(loginTokenResponse.body.udataObject)
        ContainerActivity.launchHome(context)
    }
}
