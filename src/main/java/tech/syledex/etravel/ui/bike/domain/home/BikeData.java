package tech.syledex.etravel.ui.bike.domain.home;

import java.util.List;

public class BikeData {
    public List<SiteListBean> data;
}
