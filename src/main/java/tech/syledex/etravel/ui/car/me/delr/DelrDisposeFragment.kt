/*
 * Lets the user pick one image, previews it and, on confirm, uploads it and then submits the
 * uploaded path for the Delr held in Constants.currentDelr, closing the activity when that
 * succeeds. The picker callback and doSave share frontImage: the picker fills it and doSave reads
 * it. The upload, the submit request and the JSON parsing run as one RxJava chain, so a failure at
 * any step ends in the same error callback.
 */
package tech.syledex.etravel.ui.car.me.delr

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
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.network.NetworkClient
import tech.syledex.etravel.ui.BaseFragment
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.PickImageUtils
import tech.syledex.etravel.util.UploadUtils

class DelrDisposeFragment : BaseFragment() {
    /**
     * Holds the last successful pick and stays null until one succeeds.
     */
    private var frontImage: PickResult? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.btn_company_license).setOnClickListener {
            PickImageDialog.build(PickImageUtils.getPickSetup())
                    .setOnPickResult { r ->
                        if (r.error == null) {
                            // Stored only when the pick has no error, so a failed pick leaves the
                            // earlier image and its preview in place.
                            frontImage = r
                            view.findViewById<ImageView>(R.id.iv_company_license).setImageBitmap(frontImage!!.bitmap)
                        } else {
                            Toast.makeText(context, r.error.message, Toast.LENGTH_SHORT).show()
                        }
                    }.show(activity)
        }

        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            doSave()
        }
    }

    private fun doSave() {
        // With no picked image, tapping confirm does nothing and shows no message.
        if (frontImage != null) {
            loadingDialog.show()
            // The upload result's body.path feeds the dispose request, together with the login
            // token and Constants.currentDelr?.id, which DelrListViewHolder sets when a row is
            // tapped and which is passed as null if unset.
            disposables.add(UploadUtils.upload(frontImage!!)
                    .flatMap { NetworkClient.instance.api.disposeDelrUsingPOST("0", LoginUtils.getInstance().token(), Constants.currentDelr?.id, it.body.path) }
                    .map { GsonUtils.getInstance().fromJson(it, MsgResponse::class.java) }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success the server's msg is shown and the hosting activity is
                        // finished.
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                        activity?.finish()

                    }, {
                        // Any failure in the upload, the request or the parsing ends here. The
                        // activity stays open and frontImage is kept, so confirm can be tapped
                        // again.
                        loadingDialog.dismiss()
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    }))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("上传凭证")
        showTitleBackButton()
    }

    override fun haveToolbar() = true

    override fun bindView(): Int {
        return R.layout.fragment_delr_dispose
    }

    companion object {
        fun instance(): DelrDisposeFragment {
            return DelrDisposeFragment()
        }
    }
}
