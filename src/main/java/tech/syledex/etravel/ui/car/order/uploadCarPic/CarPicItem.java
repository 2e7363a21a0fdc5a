package tech.syledex.etravel.ui.car.order.uploadCarPic;

import com.vansuita.pickimage.bean.PickResult;

public class CarPicItem {
    public String title;
    public int icon;
    public String url;
    public PickResult pickResult;

    public CarPicItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
