/*
 * Adapts an OkGo StringCallback to a StringHttpCall by forwarding start, success, error and finish
 * to it, and it does nothing further when that callback is null. Before a success reaches the
 * caller, the body is parsed as a MsgResponse. A failed response with error code "403" stores its
 * message, triggers the application's onOauth401 and returns, so the caller's onSuccess never runs
 * for it.
 */
package tech.syledex.etravel.ui.bike.http;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import tech.syledex.etravel.ETravelApplication;
import tech.syledex.etravel.dto.MsgResponse;
import tech.syledex.etravel.util.GsonUtils;
import tech.syledex.etravel.util.LoginUtils;

public class StringHttpCallWrraper extends StringCallback {
    StringHttpCall callback;

    public StringHttpCallWrraper(StringHttpCall callback) {

        this.callback = callback;
    }

    @Override
    public void onSuccess(Response<String> response) {
        if (callback == null) return;
        String result = response.body();

        try {
            MsgResponse msgResponse = GsonUtils.Companion.getInstance().fromJson(result, MsgResponse.class);
            if (!msgResponse.isSuccess()) {
                // Only a failed response whose code is exactly the string "403" is intercepted,
                // and a failed response with any other code still reaches onSuccess, so callers
                // must check success themselves.
                if ("403".equals(msgResponse.getErrorCode())) {
                    LoginUtils.Companion.getInstance().setMsg(msgResponse.getMsg());
                    ((ETravelApplication) Utils.getApp()).onOauth401();
                    return;
                }
            }
        } catch (Exception e) {
            // bodies that are not a MsgResponse are passed on unchanged
        }
        callback.onSuccess(result);
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        if(callback==null)
            return;
        callback.onStart();
    }

    @Override
    public void onError(Response<String> response) {
        // super.onError runs before the null check, so the base class handling happens even when
        // no callback was given.
        super.onError(response);
        if(callback==null)
            return;
        if (response == null)
            callback.onError("");
        else
            callback.onError("");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (callback == null) return;
        callback.onFinish();
    }
}
