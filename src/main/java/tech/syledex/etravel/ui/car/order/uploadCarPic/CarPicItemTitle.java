package tech.syledex.etravel.ui.car.order.uploadCarPic;

public class CarPicItemTitle extends CarPicItem {
    public CarPicItemTitle(String title, int icon) {
        super(title, icon);
    }
}
