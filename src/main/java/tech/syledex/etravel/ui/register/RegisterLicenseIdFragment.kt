/*
 * Keeps front and back ID license images, uploads whichever were picked side by side, and stores
 * both returned paths in RegisterUtils before moving to RegisterLicenseCarFragment. Each side has
 * its own picked result, path and uploading flag. Both success callbacks call updateUserInfo,
 * which goes on only once neither flag is set. Callbacks are observed on the main thread, so they
 * run one after the other, and whichever finishes last saves the paths and navigates. The skip
 * button moves on without uploading.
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
import tech.syledex.etravel.util.UploadUtils

class RegisterLicenseIdFragment : BaseFragment() {
    /**
     * Front and back state are kept apart, so each side can be picked, replaced or left out on its
     * own.
     */
    private var frontImage: PickResult? = null
    private var frontPath: String? = null
    private var backImage: PickResult? = null
    private var backPath: String? = null
    /**
     * Each flag is set just before its upload starts and cleared only in that upload's success
     * callback.
     */
    private var isFrontUploading = false
    private var isBackUploading = false


    override fun bindView(): Int {
        return R.layout.fragment_register_license_id
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A pick with an error keeps the earlier image for that side and shows the error text.
        requireView().findViewById<LinearLayout>(R.id.btn_id_license_front).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                .setOnPickResult { r: PickResult ->
                    if (r.error == null) {
                        this.frontImage = r
                        requireView().findViewById<ImageView>(R.id.iv_id_license_front).setImageBitmap(r.bitmap)
                    } else {
                        Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                    }
                }
                .show(activity)
        }

        requireView().findViewById<LinearLayout>(R.id.btn_id_license_back).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup2())
                .setOnPickResult { r: PickResult ->
                    if (r.error == null) {
                        this.backImage = r
                        requireView().findViewById<ImageView>(R.id.iv_id_license_back).setImageBitmap(r.bitmap)
                    } else {
                        Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                    }
                }
                .show(activity)
        }
        requireView().findViewById<Button>(R.id.btn_step).setOnClickListener {
            doSave()
        }

        requireView().findViewById<Button>(R.id.btn_skip).setOnClickListener {
            skip()
        }
    }


    private fun doSave() {
        val frontImage = this.frontImage
        val backImage = this.backImage
        // With neither image picked the button does nothing. With only one picked, only that side
        // uploads, and the other side's path keeps its current value.
        if (frontImage == null && backImage == null) {
            return
        }
        // Shown once for both uploads and dismissed by an upload error or in updateUserInfo, after
        // every started upload has finished.
        loadingDialog.show()
        if (frontImage != null) {
            // Both flags are set within this single main-thread call, and the callbacks also run
            // on the main thread, so no success callback can run before both flags are set.
            isFrontUploading = true
            disposables.add(
                UploadUtils.upload(frontImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        isFrontUploading = false
                        frontPath = it.body.path
                        updateUserInfo()
                    }, {
                        // A failed upload leaves its flag true, so updateUserInfo never passes its
                        // check and the step waits for another try; the loading dialog closes and
                        // the message says why.
                        it.printStackTrace()
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            )

        }
        if (backImage != null) {
            isBackUploading = true
            disposables.add(
                UploadUtils.upload(backImage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({
                        // Example: the front upload finishes first, so updateUserInfo sees
                        // isBackUploading still true and returns. When this callback clears the
                        // flag, the second call passes and saves both paths.
                        isBackUploading = false
                        backPath = it.body.path
                        updateUserInfo()
                    }, {
                        it.printStackTrace()
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
            )

        }
    }

    @Synchronized
    private fun updateUserInfo() {
        // Returns while either upload is pending. A side that was not picked keeps its flag false,
        // so it does not block.
        if (isBackUploading || isFrontUploading) {
            return
        }
        loadingDialog.dismiss()
        // A side that was not uploaded writes its current path, which is null unless an earlier
        // save on this fragment set it.
        RegisterUtils.icaf = frontPath
        RegisterUtils.icar = backPath
        skip()
    }


    private fun skip() {
        // Uses the same navigation as the company step but opens the car license step; the back
        // stack entry lets Back return here.
        this.parentFragment?.childFragmentManager?.beginTransaction()?.replace(R.id.tab_content,
            RegisterLicenseCarFragment()
        )?.addToBackStack(null)?.commit()
    }

}
