package tech.syledex.etravel.util;

import java.util.Map;

/** The Alipay SDK's payV2 reply; resultStatus "9000" means paid, "6001" cancelled. */
public class AlipayResult {
    private final String resultStatus;
    private final String result;

    public AlipayResult(Map<String, String> raw) {
        resultStatus = raw == null ? null : raw.get("resultStatus");
        result = raw == null ? null : raw.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
