package tech.syledex.etravel.wxapi

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import tech.syledex.etravel.util.Constants
import tech.syledex.etravel.util.WechatPayUtils

/** WeChat hands a payment's result here; a paid one lets the waiting pay screen finish when it resumes. */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayUtils.handleIntent(intent, this)
        // Finishes straight after passing the intent on, because this screen shows nothing of its
        // own.
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Only a pay response with errCode 0 sets the flag. A cancel or failure leaves the flag as
        // it was.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) Constants.isWechatPaySuccess = true
    }
}
