/*
 * Lets a user pick front and back photos of a car licence, preview them, upload whichever were
 * picked, and then post the resulting paths together with the rest of the stored user record. Each
 * side's pick dialog stores its PickResult and shows it with Glide. The save button starts one
 * upload per picked side on the io scheduler, with results delivered on the main thread. The two
 * upload callbacks share in-flight flags and path fields, and updateUserInfo proceeds only when
 * neither flag is set, so the profile update is sent after the last pending upload ends. On
 * success the local user record is replaced and a notice dialog is shown.
 */
package tech.syledex.etravel.ui.car.me.info.carLicense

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
import tech.syledex.etravel.util.UploadUtils

class CarLicenseFragment : BaseFragment() {

    /**
     * Last pick without error for the front side; it stays null until then, and null here makes
     * doSave skip the front upload.
     */
    private var frontImage: PickResult? = null

    private var backImage: PickResult? = null

    /**
     * Each flag is set when that side's upload starts and cleared by either its success or its
     * error callback; updateUserInfo returns early while either is true.
     */
    private var isFrontUploading: Boolean = false
    private var isBackUploading: Boolean = false

    /**
     * Server paths returned by the uploads; while null, updateUserInfo falls back to the path
     * already held in the user record.
     */
    private var frontPath: String? = null
    private var backPath: String? = null

    companion object {
        fun instance(): CarLicenseFragment {
            return CarLicenseFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<LinearLayout>(R.id.btn_car_license_front).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2()).setOnPickResult(object : IPickResult {
                override fun onPickResult(r: PickResult) {
                    // A failed pick leaves frontImage unchanged, so an earlier choice is still
                    // uploaded on save.
                    if (r.error == null) {
                        frontImage = r
                        GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_car_license_front))
                                .load(r.uri)
                                .placeholder(R.mipmap.ic_register_take_photo2)
                                .into(getView()!!.findViewById<ImageView>(R.id.iv_car_license_front))
                    } else {
                        Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }).show(activity)
        }

        getView()!!.findViewById<LinearLayout>(R.id.btn_car_license_back).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2()).setOnPickResult(object : IPickResult {
                override fun onPickResult(r: PickResult) {
                    if (r.error == null) {
                        backImage = r
                        GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_car_license_back))
                                .load(r.uri)
                                .placeholder(R.mipmap.ic_register_take_photo2)
                                .into(getView()!!.findViewById<ImageView>(R.id.iv_car_license_back))
                    } else {
                        Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }).show(activity)
        }

        getView()!!.findViewById<Button>(R.id.btn_save).setOnClickListener {
            doSave()
        }

        // Runs after the listeners are attached and only fills the previews; the images loaded
        // from the record are not kept as PickResults, so saving without a new pick sends nothing.
        initData()
    }

    private fun initData() {
        val udata = LoginUtils.getInstance().getUdata()
        if (udata != null) {
            // Each side loads only if the record holds a value, which is appended to
            // HostUtils.getHost() to form the load address; the camera placeholder shows until it
            // arrives.
            udata.diaf?.let {
                GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_car_license_front))
                        .load(HostUtils.getHost() + it)
                        .placeholder(R.mipmap.ic_register_take_photo2)
                        .into(getView()!!.findViewById<ImageView>(R.id.iv_car_license_front))
            }
            udata.diac?.let {
                GlideApp.with(getView()!!.findViewById<ImageView>(R.id.iv_car_license_back))
                        .load(HostUtils.getHost() + it)
                        .placeholder(R.mipmap.ic_register_take_photo2)
                        .into(getView()!!.findViewById<ImageView>(R.id.iv_car_license_back))
            }
        }
    }

    /**
     * Copies the fields into locals so the null checks below hold for the values passed to
     * UploadUtils.upload.
     */
    private fun doSave() {
        val frontImage = this.frontImage
        val backImage = this.backImage
        // With nothing picked, save does nothing and no loading dialog appears.
        if (frontImage == null && backImage == null) {
            return
        }
        loadingDialog.show()
        if (frontImage != null) {
            // Results are delivered on the main thread, which is busy running doSave, so no
            // callback runs before both flags are set. With both sides picked, a front success
            // that arrives first sees isBackUploading true and returns, and the back success then
            // sends the update.
            isFrontUploading = true
            val disposable = UploadUtils.upload(frontImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        isFrontUploading = false
                        frontPath = it.body.path
                        updateUserInfo()
                    }, Consumer {
                        // A failed upload clears its flag, so a success from the other side still
                        // sends the update with the path already on file for this side.
                        isFrontUploading = false
                        it.printStackTrace()
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            disposables.add(disposable)
        }
        if (backImage != null) {
            isBackUploading = true
            val disposable = UploadUtils.upload(backImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        isBackUploading = false
                        backPath = it.body.path
                        updateUserInfo()
                    }, Consumer {
                        isBackUploading = false
                        loadingDialog.dismiss()
                        it.printStackTrace()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            disposables.add(disposable)
        }
    }

    // Runs only once every pending image upload has finished
    @Synchronized
    private fun updateUserInfo() {
        // With only the back picked, only isBackUploading was ever set, so its success proceeds
        // straight to the request.
        if (isBackUploading || isFrontUploading) {
            return
        }
        val udata = LoginUtils.getInstance().getUdata() ?: return
        // Example: if only the back was uploaded, front stays the existing diaf value and back
        // becomes the new path.
        val front = frontPath ?: udata.diaf
        val back = backPath ?: udata.diac
        // All other arguments are taken unchanged from the stored record and the current token, so
        // only the two licence paths differ from what is on file.
        val disposable = NetworkClient.instance
                .api
                .updateUserInfoUsingPOST(udata.clienType,
                        LoginUtils.getInstance().token(), udata.mrail, udata.blf, udata.icaf, udata.icar, front, back
                        , udata.company, udata.name)
                .map { GsonUtils.getInstance().fromJson(it, UploadPhotoidResponse::class.java) }
                .map {
                    // A reply counts as success only when isSuccess is true and errorCode equals
                    // "0". Otherwise the thrown exception carries msg to the error consumer, which
                    // shows it in a toast.
                    if (!it.isSuccess || it.errorCode != "0") {
                        throw RuntimeException(it.msg)
                    }
                    it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The local record changes only after the server accepts, so a rejected or
                    // failed post leaves the old paths in the stored user data.
                    udata.diaf = front
                    udata.diac = back
                    //更新数据
                    LoginUtils.getInstance().setUdata(udata)
                    loadingDialog.dismiss()
                    // The loading dialog opened in doSave is closed on both branches of this
                    // request before any message is shown.
                    showDialog()
                }, Consumer {
                    loadingDialog.dismiss()
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                })
        disposables.add(disposable)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title and back button are set here, once the hosting activity exists.
        setTitle("驾照认证")
        showTitleBackButton()
    }

    private fun showDialog() {
        // activity?.let skips the notice when the fragment is no longer attached to an activity.
        activity?.let {
            MaterialDialog.Builder(it)
                    .title("温馨提示")
                    .content("上传成功，将在24小时内审核成功，请耐心等待")
                    .positiveText("确定")
                    .show()
        }
    }

    /**
     * Layout id returned to the base class for this screen.
     */
    override fun bindView(): Int {
        return R.layout.fragment_license_car
    }

    override fun haveToolbar(): Boolean {
        return true
    }


}
