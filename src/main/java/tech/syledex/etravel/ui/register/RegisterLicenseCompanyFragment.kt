/*
 * Keeps one picked company license image, uploads it when the step button is pressed, and stores
 * the returned path in RegisterUtils before moving on to RegisterLicenseIdFragment. Picking only
 * stores the result and shows a preview. doSave starts the upload, and its success callback clears
 * isFrontUploading and calls updateUserInfo, which saves the path and navigates. The skip button
 * goes to the same next fragment without uploading or writing to RegisterUtils.
 */
package tech.syledex.etravel.ui.register

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import tech.syledex.etravel.R
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.RegisterUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.UploadUtils

class RegisterLicenseCompanyFragment : BaseFragment() {

    /**
     * Set only by a pick with no error, and a later pick replaces it, so only the latest image is
     * uploaded.
     */
    private var frontImage: PickResult? = null
    private var frontPath: String? = null
    /**
     * True from the start of an upload until its success callback runs; updateUserInfo returns
     * early while it is set.
     */
    private var isFrontUploading = false


    override fun bindView(): Int {
        return R.layout.fragment_register_license_company
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.btn_company_license).setOnClickListener {
            // The result callback runs after the user picks. An error result leaves frontImage
            // unchanged and only shows the message.
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                .setOnPickResult { r: PickResult ->
                    if (r.error == null) {
                        this.frontImage = r
                        requireView().findViewById<ImageView>(R.id.iv_company_license).setImageBitmap(r.bitmap)
                    } else {
                        Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                    }
                }
                .show(activity)
        }

        requireView().findViewById<Button>(R.id.btn_skip).setOnClickListener {
            skip()
        }

        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener {
            doSave()
        }
    }



    private fun doSave() {
        val frontImage = this.frontImage
        // With no picked image the step button does nothing: no dialog, no upload and no
        // navigation.
        if (frontImage != null) {
            loadingDialog.show()
            isFrontUploading = true
            disposables.add(
                UploadUtils.upload(frontImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            isFrontUploading = false
                            frontPath = it.body.path
                            updateUserInfo()
                        },
                        {
                            // On failure isFrontUploading stays true, so updateUserInfo is not
                            // reached and pressing the step button again starts a new upload.
                            loadingDialog.dismiss()
                            ToastUtil.toast(it.message.orEmpty())
                        })
            )

        }
    }

    @Synchronized
    private fun updateUserInfo() {
        if (isFrontUploading) {
            return
        }
        loadingDialog.dismiss()
        // This is written before skip, so the path is already stored when the next step is shown.
        RegisterUtils.blf = frontPath
        skip()
    }


    private fun skip() {
        // Replaces the parent's tab_content container and adds the change to the back stack, so
        // Back returns to this step; without a parent fragment the safe calls do nothing.
        this.parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.tab_content,
            RegisterLicenseIdFragment()
        )?.addToBackStack(null)?.commit()
    }

}
