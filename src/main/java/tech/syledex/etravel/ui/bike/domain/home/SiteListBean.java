package tech.syledex.etravel.ui.bike.domain.home;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Sites sort by distance field d; d must be set on both beans before sorting.
 */
public class SiteListBean implements Serializable,Comparable<SiteListBean>{

    public Double latitude;
    public String allPile;
    public Double longitude;
    public String leisurePile;
    public String leisureBike;
    public String siteImagePath;
    public String siteName;
    public String address;
    public Double d;

    @Override
    public int compareTo(@NonNull SiteListBean bean) {

        // Compares the distances as they are, so the order stays consistent however close they are.
        return Double.compare(this.d, bean.d);
    }
}
