/*
 * Collects a feedback report made of a category picked by radio buttons, a text description, a
 * code that is fetched, scanned or typed, and up to three images. Images come from the camera
 * (request 11) or the gallery (request 12). Each one is uploaded as soon as it returns in
 * onActivityResult. parseData then records the server's image name in imgs and the local path in
 * imgPath, keeping both lists parallel with an "img" placeholder that shows the add button. commit
 * joins the server names and posts them with the text, username, code and type. Switching category
 * calls revert, which wipes the images, text and code.
 */
package tech.syledex.etravel.ui.bike.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_feed_back.*

import tech.syledex.etravel.R
import tech.syledex.etravel.dto.MsgResponse
import tech.syledex.etravel.ui.bike.adapter.FeedBackAdapter
import tech.syledex.etravel.ui.bike.domain.result.ImgUploadResult
import tech.syledex.etravel.ui.bike.domain.result.getQRCodeResult
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils
import tech.syledex.etravel.util.ToastUtil
import tech.syledex.etravel.util.ToolUtils
import tech.syledex.etravel.widget.BottomDialogView

class FeedBackActivity : BaseActivity() {

    /**
     * Target file for the camera capture. It is kept in the saved state so it survives the
     * activity being recreated while the camera app is in front, since the request-11 branch
     * dereferences it with !!.
     */
    var PhotoFileName: File? = null
    /**
     * Local path of the image most recently sent for upload. parseData reads it when the response
     * arrives to pair the path with the returned server name.
     */
    var currentLoad: String? = null
    var uploadflag: Int = 0
    /**
     * Value sent as "type". checked1 maps to 1, checked2 to 3 and checked3 to 2. The default of 1
     * matches the first radio button, which initView checks.
     */
    var feedType: Int = 1
    /**
     * Sent as "qrCode". commit requires it to be non-empty only when feedType is 1.
     */
    var qrcode: String? = ""
    /**
     * Parallel to imgPath: imgs holds server image names and imgPath holds local paths for the
     * adapter. While fewer than three images exist, both end with the "img" placeholder.
     */
    var imgs: ArrayList<String> = ArrayList()
    var imgPath: ArrayList<String> = ArrayList()

    override fun contentLayoutId(): Int = R.layout.activity_feed_back

    override fun initView() {

        setCenterTitle("意见反馈")
        (mRadioGroup.getChildAt(0) as RadioButton).isChecked = true
        mRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            revert()
            when (checkedId) {
                R.id.checked1 -> {
                    feedType = 1
                    scan_layou.visibility = View.VISIBLE
                }
                R.id.checked2 -> {
                    feedType = 3
                    scan_layou.visibility = View.GONE
                }
                R.id.checked3 -> {
                    feedType = 2
                    scan_layou.visibility = View.GONE
                }

            }
        }

        // Seeds both lists with the single "img" placeholder so the list starts with only the add
        // button. The adapter is still null here, so no refresh happens.
        revert()

        //设置图片适配器属性
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        // The adapter is built on imgPath. Every later edit to imgPath is followed by
        // notifyDataSetChanged so the list redraws.
        val adapter = FeedBackAdapter(this, R.layout.feedback_upload_img, imgPath)
        mRecyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, i ->
            if (!"img".equals(imgPath[i])) return@setOnItemClickListener
            uploadflag = i

            //选择照片
            val mButtomDialogView = BottomDialogView(this)
            mButtomDialogView.show()
            mButtomDialogView.findViewById<TextView>(R.id.bike_camera).setOnClickListener({
                goCamera()
                mButtomDialogView.dismiss()
            })
            mButtomDialogView.findViewById<TextView>(R.id.bike_choose_pic).setOnClickListener({
                goPhotoAlbum()
                mButtomDialogView.dismiss()
            })
        }

        input_des.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the remaining count out of 150. For example, a 20-character description
                // displays "130/150".
                word_acount.text = (150 - input_des.text.toString().length).toString() + "/150"
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putSerializable("PhotoFileName", PhotoFileName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        PhotoFileName = savedInstanceState.getSerializable("PhotoFileName") as File?
    }

    fun revert() {
        imgs.clear()
        imgPath.clear()
        imgs.add("img")
        imgPath.add("img")
        input_des.setText(null)
        qrcode_text.setText(null)
        qrcode = ""
        qrcode_text.setTextColor(resources.getColor(R.color.color_949393))
        if (mRecyclerView.adapter != null)
            mRecyclerView.adapter?.notifyDataSetChanged()
    }


    /**
     * Opens QrcodeActivity with the "feedback" extra. Its answer is recognised in onActivityResult
     * by resultCode 1000, not by the request code.
     */
    fun scan(v: View?) {
        val intent = Intent(this, QrcodeActivity::class.java)
        intent.putExtra("feedback", true)
        startActivityForResult(intent, 1000)
    }

    //访问相册
    private fun goPhotoAlbum() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, 12)
    }

    //拍照
    private fun goCamera() {
        // Both camera and storage must be granted before takePhoto runs. On denial the user gets a
        // toast and is sent to the app's settings screen.
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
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
     * Deletes the files directly inside externalCacheDir, so older captures do not pile up. It
     * leaves PhotoFileName pointing at the directory, and takePhoto then replaces it with the new
     * file.
     */
    fun clearFile() {
        PhotoFileName = File(externalCacheDir.absolutePath)
        if (PhotoFileName == null) return
        if (PhotoFileName!!.exists()) {
            for (insidefile in PhotoFileName!!.listFiles()) {
                if (insidefile.exists()) {
                    insidefile.delete()
                }
            }
        }
    }

    private fun takePhoto() {
        clearFile()
        // The name comes from the current time, e.g. externalCacheDir/1700000000000.jpg, so each
        // capture gets a new file.
        val filePath = externalCacheDir.absolutePath + "/" + System.currentTimeMillis() + ".jpg"
        PhotoFileName = File(filePath)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imageUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, application.packageName + ".com.vansuita.pickimage.provider", PhotoFileName as File)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            imageUri = Uri.fromFile(PhotoFileName)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // The camera writes into the EXTRA_OUTPUT Uri, so the result intent may hold no image. The
        // request-11 branch reads the path from PhotoFileName instead.
        startActivityForResult(intent, 11)
    }

    override fun onActivityResult(requestCode: kotlin.Int, resultCode: kotlin.Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1000 && data != null) {
            qrcode = data.getStringExtra("qrcode")
            if (!TextUtils.isEmpty(qrcode)) {
                if (qrcode!!.startsWith("http")) {
                    // An "http" string without "/" has no code segment and is rejected below,
                    // like any other code that fails the check.
                    if (qrcode!!.contains("/")) {
                        val startIndex = qrcode!!.lastIndexOf("/") + 1
                        val code = qrcode!!.substring(startIndex)
                        if (!code.startsWith("Q")) {
                            ToastUtil.toast("二维码格式不正确")
                            qrcode = qrcode_text.text.toString()
                            return
                        }

                        qrcode_text.text = code
                        qrcode = code
                    } else {
                        ToastUtil.toast("二维码格式不正确")
                        qrcode = qrcode_text.text.toString()
                        return
                    }
                } else {
                    if (!qrcode!!.startsWith("Q")) {
                        ToastUtil.toast("二维码格式不正确")
                        qrcode = qrcode_text.text.toString()
                        return
                    }
                    qrcode_text.text = qrcode
                }
            } else {
                qrcode_text.text = ""
            }
            qrcode_text.setTextColor(resources.getColor(R.color.color_282828))
        }

        // Both branches upload to the same endpoint and hand the response to parseData. The
        // loading dialog is shown on start and dismissed on finish.
        if (resultCode == Activity.RESULT_OK) {
            val uri: Uri? = data?.data
            when (requestCode) {
                11 -> {
                    //拍照
                    currentLoad = PhotoFileName!!.absolutePath
                    HttpUtils.fileUpload(TAG, BikeConstans.baseUrl + BikeConstans.uploadPic, currentLoad!!, object : StringHttpCall() {
                        override fun onStart() {
                            loadingDialog.show()
                        }

                        override fun onSuccess(response: String) {
                            parseData(response)
                        }

                        override fun onError(response: String) {
                            ToastUtil.toast(getString(R.string.net_error))
                        }

                        override fun onFinish() {
                            loadingDialog.dismiss()
                        }
                    })
                }
                12 -> {
                    //相册
                    currentLoad = ToolUtils.getFilePathByUri(this, uri)
                    HttpUtils.fileUpload(TAG, BikeConstans.baseUrl + BikeConstans.uploadPic, currentLoad!!, object : StringHttpCall() {
                        override fun onStart() {
                            loadingDialog.show()
                        }

                        override fun onSuccess(response: String) {
                            parseData(response)
                        }

                        override fun onError(response: String) {
                            ToastUtil.toast(getString(R.string.net_error))
                        }

                        override fun onFinish() {
                            loadingDialog.dismiss()
                        }
                    })
                }


            }
        }

    }

    /**
     * Uses only the first returned name. Traced with paths p1..p3: [img] becomes [p1, img], then
     * inserting at index 1 gives [p1, p2, img], and the third upload removes "img" and appends,
     * giving [p1, p2, p3]. With no placeholder left, the add button disappears, which caps the
     * list at three. imgs changes in step with imgPath.
     */
    private fun parseData(response: String?) {
        if (response == null) return
        val uploadResult: ImgUploadResult = GsonUtils.getInstance().fromJson<ImgUploadResult>(response, ImgUploadResult::class.java)
        if (uploadResult.isSuccess) {
            if (uploadResult.body != null && uploadResult.body!!.data != null && uploadResult.body!!.data.success != null && uploadResult.body!!.data.success.size > 0) {
                //获取上传成功的ImgName
                var success = uploadResult.body!!.data.success.get(0)
                val fileName = currentLoad
                if (imgPath.size == 1 && imgPath.contains("img")) {
                    imgs.clear()
                    imgPath.clear()
                    imgPath.add(fileName!!)
                    imgPath.add("img")
                    imgs.add(success)
                    imgs.add("img")
                } else if (imgPath.size == 2) {
                    imgs.add(1, success)
                    imgPath.add(1, fileName!!)
                } else if (imgPath.size == 3) {
                    //第三张图片替换添加按钮
                    imgs.remove("img")
                    imgPath.remove("img")
                    imgPath.add(fileName!!)
                    imgs.add(success)
                }
                mRecyclerView.adapter!!.notifyDataSetChanged()

                return
            }
            // Reached when the server reports success but returns no image names; the server's msg
            // is shown.
            loadingDialog.dismiss()
            ToastUtil.toast(uploadResult.msg)
        } else {
            ToastUtil.toast("图片上传失败")
        }
    }

    //提交
    fun commit(v: View) {
        // A code is required only for feedType 1, the category whose scan row is visible.
        if (feedType == 1 && TextUtils.isEmpty(qrcode)) {
            ToastUtil.toast("请扫描车桩二维码")
            return
        }

        if (input_des.text.toString().trim().isEmpty()) {
            ToastUtil.toast("请描述您遇到的问题")
            return
        }

        // Joins the server names, skipping the placeholder, and trims the trailing comma. For
        // example, ["a.jpg", "b.jpg", "img"] gives "a.jpg,b.jpg", and no images gives "". Any
        // occurrence of BikeConstans.baseImagPahth is then stripped before sending.
        val builder = StringBuffer()
        for (item: String in imgs) {
            if ("img" != item) {
                builder.append(item)
                builder.append(",")
            }
        }

        val params = hashMapOf<String, Any?>()
        params["imgNames"] = builder.toString().trimEnd(',').replace(BikeConstans.baseImagPahth, "")
        params["content"] = input_des.text.toString()
        params["username"] = LoginUtils.getInstance().getUsername()
        params["qrCode"] = qrcode ?: ""
        params["type"] = feedType
        HttpUtils.post(TAG, BikeConstans.baseUrl + BikeConstans.feedback, params, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val msgResponse = GsonUtils.getInstance().fromJson<MsgResponse>(response, MsgResponse::class.java)
                // The screen closes only on success, but the server message is shown either way.
                if (msgResponse.isSuccess) finish()
                ToastUtil.toast(msgResponse.msg)
            }

            override fun onStart() {
                loadingDialog.show()
            }

            override fun onFinish() {
                loadingDialog.dismiss()
            }

            override fun onError(response: String) {
                ToastUtil.toast(getString(R.string.net_error))
            }
        })

    }

    /**
     * Prefills the code from the server when the call succeeds with data, which lets commit pass
     * the feedType 1 check without a scan. A later category switch clears it through revert.
     */
    override fun initData() {
        HttpUtils.get(TAG, BikeConstans.baseUrl + BikeConstans.getQRCode, object : StringHttpCall() {
            override fun onSuccess(response: String) {
                val qrCodeResult = GsonUtils.getInstance().fromJson<getQRCodeResult>(response, getQRCodeResult::class.java)
                if (qrCodeResult.isSuccess && qrCodeResult.body != null && qrCodeResult.body.data != null) {
                    qrcode = qrCodeResult.body.data
                    qrcode_text.setText(qrcode)
                }
            }
        })
    }


}
