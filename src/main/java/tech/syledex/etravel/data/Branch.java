/*
 * Holds a branch's id, name, site, gcs and city as plain strings; BranchList delivers these
 * together with a separate list of city strings.
 */
package tech.syledex.etravel.data;

public class Branch {
    private String id;
    private String name;
    private String site;
    private String gcs;
    private String city;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSite() {
        return site;
    }

    public String getGcs() {
        return gcs;
    }

    public String getCity() {
        return city;
    }
}
