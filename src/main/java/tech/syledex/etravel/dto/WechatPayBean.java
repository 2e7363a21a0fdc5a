/*
 * Holds appid, partnerid, prepayid, package, noncestr, timestamp and sign strings, all read
 * through getters.
 */
package tech.syledex.etravel.dto;

import com.google.gson.annotations.SerializedName;

public class WechatPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword, so Gson maps the JSON key package onto spackage. alternate also
     * accepts spackage when reading, while writing uses package.
     */
    @SerializedName(value = "package", alternate = "spackage")
    private String spackage;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSpackage() {
        return spackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
