/*
 * Wrapper holding a single OrderItem in its data field.
 */
package tech.syledex.etravel.ui.bike.domain;

public class OrderBodyData {

    public OrderItem data;

}
