/*
 * Lets the user pick a company license photo, previews it, and on save uploads it and then posts
 * the updated user profile. A successful pick is kept in frontImage. doSave uploads that image,
 * stores the returned server path in frontPath, and then calls updateUserInfo. updateUserInfo
 * resends the cached user fields with that path in place of blf. If the server accepts, the cached
 * user data is updated and a notice dialog appears. Each subscription is added to disposables, and
 * the loading dialog opened in doSave is dismissed on any failure or on final success.
 */
package tech.syledex.etravel.ui.car.me.info.companyLicense

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.vansuita.pickimage.bean.PickResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.vansuita.pickimage.dialog.PickImageDialog

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.UploadPhotoidResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.GlideApp
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.HostUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.UploadUtils

class CompanyLicenseFragment : BaseFragment() {

    companion object {
        fun instance() = CompanyLicenseFragment()
    }

    /**
     * Set only when a pick returns no error; while it is null, doSave sends nothing.
     */
    private var frontImage: PickResult? = null
    private var frontPath: String? = null
    /**
     * Checked by updateUserInfo so the profile is not posted while the upload is still running; it
     * is cleared on both upload outcomes before any update starts.
     */
    private var isFrontUploading = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.btn_company_license).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                    .setOnPickResult { result ->
                        if (result.error == null) {
                            // Kept so doSave can upload the picked image later; the preview alone
                            // is not sent anywhere.
                            frontImage = result
                            GlideApp.with(view.findViewById<ImageView>(R.id.iv_company_license))
                                    .load(result.uri)
                                    .placeholder(R.mipmap.ic_register_take_photo2)
                                    .into(view.findViewById<ImageView>(R.id.iv_company_license))
                        } else {
                            Toast.makeText(context, result.error.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    .show(activity)


        }
        view.findViewById<Button>(R.id.btn_save).setOnClickListener {
            doSave()
        }
        initData()
    }

    private fun initData() {
        val udata = LoginUtils.getInstance().getUdata()
        if (udata != null) {
            // The stored blf value is appended to HostUtils.getHost() to build the image URL; if
            // udata or blf is null, the placeholder-free view is left as it is.
            udata.blf?.run {
                GlideApp.with(view!!.findViewById<ImageView>(R.id.iv_company_license))
                        .load(HostUtils.getHost() + this)
                        .placeholder(R.mipmap.ic_register_take_photo2)
                        .into(view!!.findViewById<ImageView>(R.id.iv_company_license))
            }
        }
    }

    private fun doSave() {
        // With no new image picked, pressing save does nothing: no loading dialog, no request.
        if (frontImage != null) {
            loadingDialog.show()
            isFrontUploading = true
            val disposable = UploadUtils.upload(frontImage!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        isFrontUploading = false
                        // The path returned by the upload becomes the blf value sent in the
                        // profile update.
                        frontPath = response.body.path
                        updateUserInfo()
                    }) { throwable ->
                        throwable.printStackTrace()
                        isFrontUploading = false
                        loadingDialog.dismiss()
                        Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show()
                    }
            disposables.add(disposable)
        }
    }

    /**
     * Synchronized serializes calls, and the flag check makes it return early while an upload is
     * still marked as in progress.
     */
    @Synchronized
    private fun updateUserInfo() {
        // Wait until the license image upload has finished
        if (isFrontUploading) {
            return
        }
        val udata = LoginUtils.getInstance().getUdata()
        udata?.run {
            // Every cached field is resent unchanged except the license path, which falls back to
            // the existing blf when frontPath is null.
            val disposable = NetworkClient
                    .instance
                    .api
                    .updateUserInfoUsingPOST(clienType,
                            LoginUtils.getInstance().token(),
                            mrail,
                            frontPath ?: blf,
                            icaf,
                            icar,
                            diaf,
                            diac,
                            company,
                            name)
                    .map { responseBodyResponse -> GsonUtils.getInstance().fromJson(responseBodyResponse, UploadPhotoidResponse::class.java) }
                    .map { response ->
                        if (!response.isSuccess || response.errorCode != "0") {
                            // A response fails if isSuccess is false or errorCode is anything but
                            // "0", for example "1". Throwing here sends it to the error consumer,
                            // which dismisses the loading dialog and toasts msg.
                            throw RuntimeException(response.msg)
                        }
                        response
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The cached copy changes only after the server accepts the update, and it
                        // is then saved through setUdata so initData shows the new image next
                        // time.
                        blf = frontPath
                        LoginUtils.getInstance().setUdata(this)
                        loadingDialog.dismiss()
                        showDialog()
                    }) { throwable ->
                        loadingDialog.dismiss()
                        Toast.makeText(context, throwable.message, Toast.LENGTH_SHORT).show()
                    }
            disposables.add(disposable)


        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("企业认证")
        showTitleBackButton()
    }

    override fun bindView(): Int {
        return R.layout.fragment_license_company
    }

    private fun showDialog() {
        // activity?.run skips the dialog if the fragment is no longer attached when the response
        // arrives.
        activity?.run {
            MaterialDialog.Builder(this)
                    .title("温馨提示")
                    .content("上传成功，将在24小时内审核成功，请耐心等待")
                    .positiveText("确定")
                    .show()
        }
    }

    override fun haveToolbar(): Boolean {
        return true
    }
}
