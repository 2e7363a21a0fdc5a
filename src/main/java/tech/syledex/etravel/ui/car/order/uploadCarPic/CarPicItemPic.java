package tech.syledex.etravel.ui.car.order.uploadCarPic;

public class CarPicItemPic extends CarPicItem {
    public CarPicItemPic(String title, int icon) {
        super(title, icon);
    }
}
