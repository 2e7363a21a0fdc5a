/*
 * Carries a login result: the token string, the iscarmanger text and the user's Udata, each with a
 * plain getter and setter.
 */
package tech.syledex.etravel.data;

public class LoginToken {
    private String token;
    private String iscarmanger;

    private Udata udata;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The accessor says UdataObject but the field is udata, and Gson's default naming maps the key
     * udata.
     */
    public Udata getUdataObject() {
        return udata;
    }

    public void setUdataObject(Udata udata) {
        this.udata = udata;
    }

    public String getIscarmanger() {
        return iscarmanger;
    }

    public void setIscarmanger(String iscarmanger) {
        this.iscarmanger = iscarmanger;
    }

}
