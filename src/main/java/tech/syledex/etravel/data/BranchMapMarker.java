/*
 * Pairs a Branch with the Baidu map Marker drawn for it, so code holding either object can reach
 * the other; both references can be replaced after construction.
 */
package tech.syledex.etravel.data;

import com.baidu.mapapi.map.Marker;

public class BranchMapMarker {
    private Branch branch;
    private Marker marker;

    public BranchMapMarker(Branch branch, Marker marker) {
        this.branch = branch;
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
}
