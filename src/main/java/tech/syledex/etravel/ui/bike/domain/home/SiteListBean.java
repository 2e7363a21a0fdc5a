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

        // Scales by 100 before truncating, so gaps under 0.01 compare as equal, e.g. 1.234 vs
        // 1.236 gives 0.
        return (int) (this.d*100-bean.d*100);
    }
}
