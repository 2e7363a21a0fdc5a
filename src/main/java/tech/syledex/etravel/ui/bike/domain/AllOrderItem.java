/*
 * Holds a page of OrderItem entries together with a totalTime string.
 */
package tech.syledex.etravel.ui.bike.domain;

import java.util.List;

public class AllOrderItem {

    public List<OrderItem> pageRidingOrderList;
    public String totalTime;


}
