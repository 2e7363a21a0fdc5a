/*
 * Uploads a picked image: the bitmap is written as PNG to a cache file named by the current
 * milliseconds, posted to the server, then the raw reply is parsed and checked, so a failed reply
 * reaches subscribers as an error.
 */
package tech.syledex.etravel.util

import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.vansuita.pickimage.bean.PickResult
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import tech.syledex.etravel.dto.UploadPhotoidResponse
import tech.syledex.etravel.network.NetworkClient
import java.io.File
import java.io.FileOutputStream

object UploadUtils {

    fun upload(pickResult: PickResult): Observable<UploadPhotoidResponse> {
        return Observable.just(pickResult)
                .map {
                    val cacheDir = Utils.getApp().cacheDir
                    val file = File(cacheDir, System.currentTimeMillis().toString())

                    val fileOutputStream = FileOutputStream(file)
                    // Quality 100 is ignored for PNG, which is lossless.
                    it.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()

                    file
                }
                .flatMap { NetworkClient.instance.api.uploadPhotoidUsingPOST(RequestBody.create(MediaType.parse("image/png"), it)) }
                .map {
                    LogUtils.d(it)
                    GsonUtils.getInstance().fromJson(it, UploadPhotoidResponse::class.java)
                }
                .map {
                    // Same rule as RxUtils.checkResponse but with no 401 case, so an expired login
                    // arrives here as a plain RuntimeException.
                    if (!it.isSuccess || it.errorCode != "0") {
                        throw RuntimeException(it.msg)
                    }
                    it
                }
    }
}
