/*
 * Wrapper whose single data field holds one AllOrderItem page of orders.
 */
package tech.syledex.etravel.ui.bike.domain;

public class AllOrderData {

    public AllOrderItem data;

}
