package tech.syledex.etravel.ui.bike.domain;

public class OrderItem {
    public String id;
    public String orderCode;
    public String bikeCode;
    public double cyclingTime;
    public String chargeLabelValue;
    public String startTime;
    public String startSiteCode;
    public String startPileCode;
    public String overTime;
    public String overSiteCode;
    public String overPileCode;

    public String getStartTime() {
        return startTime;
    }

    public String getBikeCode() {
        return bikeCode;
    }

    public double getCyclingTime() {
        return cyclingTime;
    }

    public String getChargeLabelValue() {
        return chargeLabelValue;
    }
}
