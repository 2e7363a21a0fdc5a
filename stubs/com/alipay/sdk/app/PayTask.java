// Stands in for Alipay's PayTask (com.alipay.sdk.app): answers "cancelled" (6001) unless a test called the hook PayTask.setNextResultStatus(String) for the next payment;
// a payment answered "9000" is reported to the order string's notify_url, as Alipay tells the merchant's server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Opens no checkout and ignores showLoading, unlike Alipay's SDK, which shows its own payment
     * screen to the user.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        if ("9000".equals(status)) notifyPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        result.put("result", "");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String notify = params.get("notify_url");
            if (notify == null) return;
            HttpURLConnection c = (HttpURLConnection) new URL(notify + (notify.contains("?") ? "&" : "?")
                    + "out_trade_no=" + params.get("out_trade_no")).openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // The merchant's server being unreachable doesn't change what Alipay answers the app.
        }
    }
}
