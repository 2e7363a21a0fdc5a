/*
 * Wraps a single Udata record behind one getter and setter; it is null until set.
 */
package tech.syledex.etravel.data;

public class UserInfo {
    private Udata udata;

    public Udata getUdata() {
        return udata;
    }

    public void setUdata(Udata udata) {
        this.udata = udata;
    }
}
