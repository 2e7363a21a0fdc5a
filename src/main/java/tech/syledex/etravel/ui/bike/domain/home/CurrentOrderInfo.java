package tech.syledex.etravel.ui.bike.domain.home;

import java.io.Serializable;

public class CurrentOrderInfo implements Serializable {
    public String bikeCode;
    public double cyclingTime;
    public String chargeLabelValue;
}
