/*
 * Holds start and end time strings, an AssertsCategory, a user given as an Id (which carries only
 * a name) and remarks, all read through getters.
 */
package tech.syledex.etravel.data;

public class Asserts {
    private String startime;
    private String endtime;
    private AssertsCategory assertCategory;
    private Id user;
    private String remarks;

    public String getStartime() {
        return startime;
    }

    public String getEndtime() {
        return endtime;
    }

    public AssertsCategory getAssertCategory() {
        return assertCategory;
    }

    public Id getUser() {
        return user;
    }

    public String getRemarks() {
        return remarks;
    }
}
