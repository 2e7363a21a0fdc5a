/*
 * Shows the signed-in user's name and avatar, and lets the user change the password or name,
 * replace the avatar, or log out. An avatar change starts from a bottom dialog. One choice
 * launches the camera, once camera and storage permissions are granted, writing into a fresh file
 * in the external cache; the other opens the system image picker. onActivityResult then uploads
 * the file under request code 11 or 12, and parseData shows the local file, stores the server path
 * in LoginUtils and calls updataImg to record it on the account. The loading dialog opened at
 * upload start stays up across both requests until a failure path or updataImg's onFinish closes
 * it.
 */
package tech.syledex.etravel.ui.bike.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.igexin.sdk.PushManager

import java.io.File

import org.raphets.roundimageview.RoundImageView

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.domain.result.ImgUploadResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.car.launch.HomeMapActivity
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.ToolUtils
import tech.syledex.etravel.widget.BottomDialogView
import tech.syledex.etravel.widget.CommonDialog

class PersonCenterActivity : BaseActivity() {

    override fun contentLayoutId() = R.layout.activity_person_center
    /**
     * Absolute path of the file last sent for upload; parseData reloads the avatar from it, so it
     * must be set before the upload reply arrives.
     */
    var PhotoFilePaht: String? = null
    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    var mCommonDialog: CommonDialog? = null
    /**
     * Camera target file set by takePhoto; saved and restored through the instance state.
     */
    var PhotoFileName: File? = null
    /**
     * parseData adds error, size and placeholder settings to these options before loading the new
     * avatar.
     */
    var options = RequestOptions()

    override fun initView() {
        setCenterTitle("个人中心")
    }

    override fun initData() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // File is Serializable, so it goes into the Bundle as is; the key must match the one read
        // in onRestoreInstanceState.
        outState.putSerializable("PhotoFileName", PhotoFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        PhotoFileName = savedInstanceState.getSerializable("PhotoFileName") as File?
    }


    /**
     * Opens UpdateinfoActivity with "pwd" set to true; updateName opens the same screen without
     * that extra.
     */
    fun updatePwd(v: View) {
        val intent = Intent(this, UpdateinfoActivity::class.java)
        intent.putExtra("pwd", true)
        startActivity(intent)
    }

    fun updateName(v: View) {
        val intent = Intent(this, UpdateinfoActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each button starts its action and then closes the dialog; the chosen image comes back
     * through onActivityResult.
     */
    fun updatePic(v: View) {
        val mButtomDialogView = BottomDialogView(this)
        mButtomDialogView.show()
        mButtomDialogView.findViewById<TextView>(R.id.bike_camera).setOnClickListener {
            goCamera()
            mButtomDialogView.dismiss()
        }
        mButtomDialogView.findViewById<TextView>(R.id.bike_choose_pic).setOnClickListener {
            goPhotoAlbum()
            mButtomDialogView.dismiss()
        }
    }

    private fun goPhotoAlbum() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        // Request code 12 routes the picked image's uri to the album branch of onActivityResult.
        startActivityForResult(intent, 12)
    }

    private fun goCamera() {
        // Both permission groups must be granted before takePhoto runs; on denial the user is sent
        // to this app's settings page.
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        takePhoto()
                    }

                    override fun onDenied() {
                        ToastUtil.toast("请打开相机权限")
                        PermissionUtils.launchAppDetailsSettings()
                    }
                }).request()
    }

    /**
     * Runs on every resume, so a name changed in UpdateinfoActivity shows on return; a null or
     * empty stored path leaves the current image in place.
     */
    override fun onResume() {
        super.onResume()
        val username = LoginUtils.getInstance().getUsername()
        val imgPath = LoginUtils.getInstance().getImgPath()
        val name = findViewById<TextView>(R.id.name)
        name.text = username
        if (imgPath != null && imgPath.isNotEmpty()) {
            Glide.with(this).load(imgPath).into(findViewById<RoundImageView>(R.id.user_photo))
        }
    }

    /**
     * Deletes each file directly inside the external cache directory so only the next photo
     * remains; it also points PhotoFileName at the directory itself, which takePhoto replaces
     * right after.
     */
    fun clearFile() {
        //清空缓存目录下的文件
        PhotoFileName = File(externalCacheDir!!.absolutePath)
        PhotoFileName?.let {
            if (it.exists()) {
                val files = it.listFiles()
                files!!
                for (file in files) {
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
        }
    }

    private fun takePhoto() {
        clearFile()
        // A millisecond timestamp gives each shot a new file name.
        PhotoFileName = File(externalCacheDir!!.absolutePath + "/" + System.currentTimeMillis() + ".jpg")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val outFileUri: Uri?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            outFileUri = Uri.fromFile(PhotoFileName)
        } else {
            //7.0及以上通过FileProvider获取content:// uri
            val file_provider_name = application.packageName + ".com.vansuita.pickimage.provider"
            outFileUri = FileProvider.getUriForFile(this, file_provider_name, PhotoFileName!!)
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // With EXTRA_OUTPUT the camera writes to that uri and the result intent may carry no data,
        // so code 11 reads the file from PhotoFileName instead.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri)
        startActivityForResult(cameraIntent, 11)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album branch uses this uri; a cancelled result matches neither branch, so
        // nothing is uploaded.
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                11 -> {

                    // PhotoFileName is set in takePhoto before the camera starts; it is kept in the
                    // saved state, so it survives the activity being recreated in between.
                    PhotoFilePaht = PhotoFileName!!.absolutePath

                    // onStart shows the loading dialog and onError closes it; on success parseData
                    // decides when it closes, and onFinish leaves it open so it can last through
                    // updataImg.
                    HttpUtils.fileUpload(TAG, BikeConstans.baseUrl + BikeConstans.uploadPic, PhotoFilePaht!!, object : StringHttpCall() {
                        override fun onSuccess(response: String) {
                            parseData(response)
                        }

                        override fun onError(response: String) {
                            ToastUtil.toast(getString(R.string.net_error))
                            loadingDialog.dismiss()
                        }

                        override fun onStart() {
                            loadingDialog.show()
                        }

                        override fun onFinish() {}

                    })
                }
                12 -> {
                    // ToolUtils resolves the picker's uri to a file path; the upload needs it to
                    // be non-null.
                    PhotoFilePaht = ToolUtils.getFilePathByUri(this, uri)

                    // Same callbacks as the camera branch; only the source of the path differs.
                    HttpUtils.fileUpload(TAG, BikeConstans.baseUrl + BikeConstans.uploadPic, PhotoFilePaht!!, object : StringHttpCall() {
                        override fun onSuccess(response: String) {
                            parseData(response)
                        }

                        override fun onError(response: String) {
                            ToastUtil.toast(getString(R.string.net_error))
                            loadingDialog.dismiss()
                        }

                        override fun onStart() {
                            loadingDialog.show()
                        }

                        override fun onFinish() {}

                    })
                }
            }
        }

    }

    private fun parseData(response: String?) {
        // A null reply returns without parsing.
        response ?: return
        val result = GsonUtils.getInstance().fromJson<ImgUploadResult>(response, ImgUploadResult::class.java)
        if (result.isSuccess) {
            // When the body, data or success list is missing or empty, the loading dialog that
            // the upload left open for updataImg is closed here.
            val data = result.body?.data ?: return loadingDialog.dismiss()
            val success = data.success ?: return loadingDialog.dismiss()
            // Only the first entry of success is used: it is appended to baseImagPahth for the
            // stored avatar address and sent unchanged to updataImg, while the view shows the
            // local file instead of fetching the upload back.
            if (success.size > 0) {
                options = options.error(R.mipmap.bike_default_photo)
                options = options.override(200, 200)
                options = options.placeholder(R.mipmap.bike_default_photo)
                Glide.with(this).load(File(PhotoFilePaht)).apply(options).into(findViewById<RoundImageView>(R.id.user_photo))
                LoginUtils.getInstance().setImgPath(BikeConstans.baseImagPahth + success[0])
                updataImg(success[0])
            } else {
                loadingDialog.dismiss()
            }
        } else {
            // A failed upload reply shows the server's message.
            loadingDialog.dismiss()
            ToastUtil.toast(result.msg)
        }
    }

    /**
     * Sends the server path as "picPath" in a PUT; the reply's msg is shown whether or not it
     * reports success, and onFinish closes the loading dialog left open since the upload began.
     */
    fun updataImg(picPath: String) {
        val map = hashMapOf<String, String>()
        map.put("picPath", picPath)
        HttpUtils.put(TAG, BikeConstans.baseUrl + BikeConstans.updateUserImg, map, object : StringHttpCall() {
            override fun onError(error: String?) {
                ToastUtil.toast(getString(R.string.net_error))
            }

            override fun onStart() {}

            override fun onSuccess(response: String) {
                val response = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                ToastUtil.toast(response.msg)
            }

            override fun onFinish() {
                loadingDialog.dismiss()
            }
        })
    }

    fun logOut(v: View) {
        // The left button only closes the dialog; the right one closes it and posts an empty
        // "param" to setPushCID.
        mCommonDialog = CommonDialog(this).setTitle("确认退出")
                .setContent("确认退出当前帐号?")
                .setLeftButtonLinsener { mCommonDialog?.dismiss() }
                .setRightButtonText("确认").setRightButtonLinsener {
                    mCommonDialog?.dismiss()

                    val map = hashMapOf<String, String>()
                    map["param"] = ""
                    HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.setPushCID, map, object : StringHttpCall() {
                        override fun onSuccess(response: String) {
                            val response = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                            // The local logout steps run only on a success reply; otherwise the
                            // user stays signed in with no message. The push alias is unbound only
                            // when a phone number is stored.
                            if (response.isSuccess) {
                                val phone = LoginUtils.getInstance().getPhone()
                                if (!TextUtils.isEmpty(phone)) {
                                    PushManager.getInstance().unBindAlias(application, phone, false)
                                }
                                LoginUtils.getInstance().logOut()
                                finish()
                                val intent = Intent(applicationContext, HomeMapActivity::class.java)  //退出成功后清除登录信息，结束本页并跳回HomeMapActivity
                                startActivity(intent)
                            }
                        }

                        // These callbacks call super and close the loading dialog in onFinish, so
                        // it closes on both success and error.
                        override fun onStart() {
                            super.onStart()
                            loadingDialog.show()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            loadingDialog.dismiss()
                        }

                        override fun onError(error: String?) {
                            super.onError(error)
                            ToastUtil.toast(getString(R.string.net_error))
                        }

                    })
                }.show()
    }

}
