/*
 * Lets the user take the selected management car off hire. Tapping the image opens a picker; a
 * successful pick is shown and uploaded at once, and the server path from the reply is stored in
 * frontPath. Tapping the step button posts the car id, the login token, that path and the note
 * text. The reply is checked, its message is shown and the activity finishes. Both requests run on
 * the io scheduler, report on the main thread and are added to disposables, and isFrontUploading
 * ties the upload to the submit.
 */
package tech.syledex.etravel.ui.management.rentout

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.RxUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.UploadUtils

/**
 * 停租
 */
class RentOutFragment : BaseFragment() {

    companion object {
        fun instance(): RentOutFragment {
            return RentOutFragment()
        }
    }

    /**
     * Server path from the last successful upload; it stays null if no photo was uploaded and is
     * then sent as null.
     */
    private var frontPath: String? = null
    /**
     * Set when an upload starts and cleared only when it succeeds; doRentOut will not submit while
     * it is true.
     */
    private var isFrontUploading: Boolean = false
    /**
     * The last successful pick, kept so uploadPic can send it.
     */
    private var frontImage: PickResult? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.image).setOnClickListener { view ->
            PickImageDialog.build(PickImageUtils.getPickSetup())
                    .setOnPickResult { r ->
                        if (r.error == null) {
                            // The bitmap is shown right away, before its upload has finished.
                            requireView().findViewById<ImageView>(R.id.image).setImageBitmap(r.bitmap)
                            frontImage = r
                            uploadPic()
                        } else {
                            //Handle possible errors
                            Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                        }
                    }.show(activity)
        }

        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener { v ->
            doRentOut()
        }

    }

    private fun doRentOut() {
        // With no car selected there is no id to send, so the tap does nothing.
        if (Constants.managementCar == null)
            return
        // A picked photo whose upload failed has no path to send, so it must be picked again.
        if (isFrontUploading) {
            ToastUtil.toast("图片上传失败，请重新选择")
            return
        }
        loadingDialog.show()
        // The raw reply is parsed into MsgResponse and passed through RxUtils.checkResponse. Any
        // failure on the way, whether network, parsing or the check, goes to the error handler,
        // which only closes the dialog and shows a message, so the screen stays open.
        disposables.add(
                NetworkClient.instance.api.offHireUsingPOST(
                        Constants.managementCar!!.id,
                        LoginUtils.getInstance().token(),
                        frontPath,
                        requireView().findViewById<EditText>(R.id.edt_note).text?.toString()
                )
                        .map { t -> GsonUtils.getInstance().fromJson(t, MsgResponse::class.java) }
                        .map(RxUtils.checkResponse())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            response ->
                            loadingDialog.dismiss()

                            ToastUtil.toast(response.msg)
                            // A null activity, as when the fragment is detached, means nothing is
                            // closed.
                            activity?.finish()
                        }, { t ->
                            loadingDialog.dismiss()
                            // Falls back to the throwable's toString when it has no message.
                            ToastUtil.toast(t.message ?: t.toString())
                        }))
    }


    /**
     * Does nothing until a photo has been picked. Each new pick uploads again and replaces
     * frontPath when it succeeds.
     */
    fun uploadPic() {
        if (frontImage == null)
            return
        loadingDialog.show()

        // Set before the request starts, so a submit tapped while the upload is running is
        // refused.
        isFrontUploading = true
        disposables.add(UploadUtils.upload(frontImage!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    isFrontUploading = false
                    frontPath = response.body.path
                    ToastUtil.toast(response.msg)
                    loadingDialog.dismiss()
                }, { t ->
                    loadingDialog.dismiss()
                    // A throwable with no message gives an empty toast text.
                    ToastUtil.toast(t.message ?: "")
                })
        )
    }


    override fun bindView(): Int {
        return R.layout.fragment_rent_out
    }

    override fun haveToolbar(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setTitle("停租")
        showTitleBackButton()
    }
}
