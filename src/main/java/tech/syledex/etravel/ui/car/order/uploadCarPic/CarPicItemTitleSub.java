package tech.syledex.etravel.ui.car.order.uploadCarPic;

public class CarPicItemTitleSub extends CarPicItem {
    public CarPicItemTitleSub(String title, int icon) {
        super(title, icon);
    }
}
