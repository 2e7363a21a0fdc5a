/*
 * Holds id, name, endTime and packPc, all as strings, so any time or number in them must be parsed
 * by the caller.
 */
package tech.syledex.etravel.data;

public class Setmeal {
    private String id;
    private String name;
    private String endTime;
    private String packPc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPackPc() {
        return packPc;
    }
}
