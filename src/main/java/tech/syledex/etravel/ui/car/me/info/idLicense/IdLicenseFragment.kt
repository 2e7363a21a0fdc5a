/*
 * Lets the user pick a front and a back image for an ID license, preview them and submit them.
 * Each picker click stores its PickResult and shows it with Glide, while initData first shows any
 * images already on the stored user data. doSave uploads each picked side on the IO scheduler,
 * records the returned path and clears that side's uploading flag. updateUserInfo goes ahead only
 * when both flags are false: it posts the user info with new or stored paths, then on success
 * writes them back to the stored user data and shows a confirmation dialog.
 */
package tech.syledex.etravel.ui.car.me.info.idLicense

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.UploadPhotoidResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.GlideApp
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.HostUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.UploadUtils

class IdLicenseFragment : BaseFragment() {

    /**
     * Set only after a pick without error; null means that side was not picked in this session,
     * and doSave does not upload it.
     */
    private var frontImage: PickResult? = null
    private var backImage: PickResult? = null
    /**
     * True while that side's upload is in flight; a side that was never picked stays false, so it
     * never blocks updateUserInfo.
     */
    private var isFrontUploading = false
    private var isBackUploading = false

    /**
     * Server paths returned by the uploads; null until an upload succeeds, so updateUserInfo falls
     * back to the stored user data.
     */
    private var backPath: String? = null
    private var frontPath: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both side buttons open the same picker setup; each callback fills only its own side's
        // field and preview.
        getView()!!.findViewById<LinearLayout>(R.id.btn_id_license_front).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                    .setOnPickResult(IPickResult { r ->
                        if (r.error == null) {
                            frontImage = r
                            // Previews the local uri of the pick; the placeholder shows while
                            // Glide loads it.
                            GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_id_license_front)).load(r.uri)
                                    .placeholder(R.mipmap.ic_register_take_photo2).into(getView()!!.findViewById(R.id.iv_id_license_front))
                        } else {
                            // A failed pick leaves any earlier pick for this side in place.
                            Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                        }
                    }).show(activity)
        }
        getView()!!.findViewById<LinearLayout>(R.id.btn_id_license_back).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                    .setOnPickResult(IPickResult { r ->
                        if (r.error == null) {
                            backImage = r
                            GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_id_license_back)).load(r.uri).placeholder(R.mipmap.ic_register_take_photo2).into(getView()!!.findViewById(R.id.iv_id_license_back))
                        } else {
                            Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                        }
                    }).show(activity)
        }

        getView()!!.findViewById<Button>(R.id.btn_save).setOnClickListener {
            doSave()
        }
        // Runs after the listeners are attached, so stored images show until the user picks new
        // ones.
        initData()
    }

    private fun initData() {
        // Stored paths are joined to the host to form the URL to load; with no user data, nothing
        // is loaded.
        LoginUtils.getInstance().getUdata()?.let { info ->
            info.icaf?.let {
                GlideApp.with(view!!.findViewById<ImageView>(R.id.iv_id_license_front))
                        .load(HostUtils.getHost() + it)
                        .placeholder(R.mipmap.ic_register_take_photo2)
                        .into(view!!.findViewById(R.id.iv_id_license_front))
            }

            info.icar?.let {
                GlideApp.with(view!!.findViewById<ImageView>(R.id.iv_id_license_back))
                        .load(HostUtils.getHost() + it)
                        .placeholder(R.mipmap.ic_register_take_photo2)
                        .into(view!!.findViewById(R.id.iv_id_license_back))
            }
        }
    }

    private fun doSave() {
        val front = frontImage
        val back = backImage
        // At least one new pick is needed. If only the front is picked, only one upload runs and
        // the back keeps its stored path.
        if (front == null && back == null) {
            ToastUtil.toast("请上传图片")
            return
        }
        loadingDialog.show()
        front?.let {
            // The flag is set before subscribing so that, when both sides upload, the first to
            // finish sees the other still pending and returns without posting.
            isFrontUploading = true
            // checkResponse runs before the result reaches the main thread, so a rejected response
            // goes to the error consumer.
            disposables.add(UploadUtils.upload(it).map(RxUtils.checkResponse()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { p ->
                isFrontUploading = false
                frontPath = p.body.path
                updateUserInfo()
            }, Consumer { e ->
                isFrontUploading = false
                // On failure the flag is cleared and the dialog dismissed, but this side's path is
                // not set.
                loadingDialog.dismiss()
                ToastUtil.toast("图片上传失败")
                e.printStackTrace()
            })
            )
        }

        back?.let {
            isBackUploading = true
            disposables.add(UploadUtils.upload(it).map(RxUtils.checkResponse()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { p ->
                isBackUploading = false
                backPath = p.body.path
                updateUserInfo()
            }, Consumer { e ->
                isBackUploading = false
                loadingDialog.dismiss()
                ToastUtil.toast("图片上传失败")
                e.printStackTrace()
            }))
        }
    }

    // Runs once both pending uploads have finished
    @Synchronized
    private fun updateUserInfo() {
        // Example: both sides picked; the front finishes first while isBackUploading is still true
        // and returns, then the back finishes with both flags false and posts once.
        if (isFrontUploading || isBackUploading) {
            return
        }

        LoginUtils.getInstance().getUdata()?.run {
            // A side that was not picked in this session keeps the path already stored in the
            // user data.
            val front = frontPath ?: icaf
            val back = backPath ?: icar
            // All other fields are sent as stored in the user data, along with the current login
            // token.
            disposables.add(NetworkClient.instance.api.updateUserInfoUsingPOST(clienType, LoginUtils.getInstance().token(), mrail, blf, front, back, diaf, diac, company, name)
                    .map { GsonUtils.getInstance().fromJson(it, UploadPhotoidResponse::class.java) }.map(RxUtils.checkResponse()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The stored user data changes only after the server accepts the post, so
                        // a failed post leaves the local paths as they were.
                        icaf = front
                        icar = back
                        LoginUtils.getInstance().setUdata(this)
                        loadingDialog.dismiss()
                        showDialog()
                    }, Consumer {
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    }))
        }
    }

    private fun showDialog() {
        // Skipped when the fragment is no longer attached to an activity.
        activity?.also {
            MaterialDialog.Builder(it).title("温馨提示").content("上传成功，将在24小时内审核成功，请耐心等待").positiveText("确定")
                    .show()
        }
    }

    override fun bindView(): Int = R.layout.fragment_license_id

    override fun haveToolbar(): Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The title and back button are set once the activity exists.
        super.onActivityCreated(savedInstanceState)
        setTitle("实名认证")
        showTitleBackButton()
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads everything it shows from the stored user data.
         */
        fun instance(): IdLicenseFragment = IdLicenseFragment()
    }
}
