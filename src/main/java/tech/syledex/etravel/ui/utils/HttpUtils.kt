/*
 * Sends GET, POST, PUT and multipart file-upload requests through OkGo, and each one labels itself
 * with the caller's TAG. Each method builds its own HttpHeaders and adds the stored app token as
 * "accessToken" only when that token is non-empty. The response goes to the given StringHttpCall,
 * wrapped in StringHttpCallWrraper. All four methods repeat the same header step, so a change to
 * authentication must be made in each.
 */
package tech.syledex.etravel.ui.utils

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import java.io.File
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.bike.http.StringHttpCallWrraper
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.LoginUtils

object HttpUtils {
    fun get(TAG: String, path: String, callback: StringHttpCall) {
        val headers = HttpHeaders()
        // If the token is empty, no accessToken header is sent at all, rather than an empty one.
        if (LoginUtils.getInstance().getAppToken().isNotEmpty()) {
            headers.put("accessToken", LoginUtils.getInstance().getAppToken())
        }

        OkGo.get<String>(path).tag(TAG).headers(headers)
            .execute(StringHttpCallWrraper(callback))
    }

    fun post(TAG: String, path: String, map: Map<String, *>, callback: StringHttpCall) {
        val headers = HttpHeaders()
        if (LoginUtils.getInstance().getAppToken().isNotEmpty()) {
            headers.put("accessToken", LoginUtils.getInstance().getAppToken())
        }

        // The map is serialized to JSON by GsonUtils and sent as the request body.
        OkGo.post<String>(path).tag(TAG).headers(headers).upJson(GsonUtils.getInstance().toJson(map))
            .execute(StringHttpCallWrraper(callback))
    }

    fun put(TAG: String, path: String, map: Map<String, *>?, callback: StringHttpCall) {
        val headers = HttpHeaders()
        if (LoginUtils.getInstance().getAppToken().isNotEmpty()) {
            headers.put("accessToken", LoginUtils.getInstance().getAppToken())
        }

        // Unlike post, map is nullable here, and whatever GsonUtils produces for it is sent as the
        // body.
        OkGo.put<String>(path).tag(TAG)
            .headers(headers).upJson(GsonUtils.getInstance().toJson(map))
            .execute(StringHttpCallWrraper(callback))
    }

    fun fileUpload(TAG: String, path: String, img: String, callback: StringHttpCall) {
        val headers = HttpHeaders()
        if (LoginUtils.getInstance().getAppToken().isNotEmpty()) {
            headers.put("accessToken", LoginUtils.getInstance().getAppToken())
        }

        // The file at path img is sent in the multipart field "fileObj", and isMultipart(true)
        // forces multipart encoding.
        OkGo.post<String>(path).tag(TAG).headers(headers)
            .params("fileObj", File(img)).isMultipart(true).execute(StringHttpCallWrraper(callback))
    }
}
