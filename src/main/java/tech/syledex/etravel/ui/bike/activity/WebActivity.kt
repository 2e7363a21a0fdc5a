/*
 * Picks an endpoint from the type extra, fetches it from the bike API and writes body.data into a
 * text view, falling back to a toast.
 */
package tech.syledex.etravel.ui.bike.activity

import android.widget.TextView
import com.google.gson.JsonObject
import tech.syledex.etravel.R
import tech.syledex.etravel.ui.bike.http.StringHttpCall
import tech.syledex.etravel.ui.utils.BikeConstans
import tech.syledex.etravel.ui.utils.HttpUtils
import tech.syledex.etravel.util.GsonUtils
import tech.syledex.etravel.util.ToastUtil

/** Shows one of the riding texts the bike API serves: 1 service agreement, 2 riding rules, 3 privacy. */
class WebActivity : BaseActivity() {

    override fun contentLayoutId() = R.layout.activity_web

    override fun initView() {
        setCenterTitle(intent.getStringExtra("title") ?: "")
    }

    override fun initData() {
        // A missing extra reads as 1. Any value other than 2 or 3 also gets the pact text; for
        // example, type 7 loads BikeConstans.pact.
        val path = when (intent.getIntExtra("type", 1)) {
            2 -> BikeConstans.notice
            3 -> BikeConstans.security
            else -> BikeConstans.pact
        }
        HttpUtils.get(TAG, BikeConstans.baseUrl + path, object : StringHttpCall() {
            override fun onSuccess(result: String) {
                val reply = GsonUtils.getInstance().fromJson(result, JsonObject::class.java)
                val text = reply.getAsJsonObject("body")?.get("data")
                // A missing body or data key and an explicit JSON null all fall to the toast of
                // msg, or to empty text if msg is absent.
                if (text != null && !text.isJsonNull) findViewById<TextView>(R.id.web_content).text = text.asString
                else ToastUtil.toast(reply.get("msg")?.asString ?: "")
            }

            override fun onError(error: String?) {
                ToastUtil.toast(getString(R.string.net_error))
            }
        })
    }
}
