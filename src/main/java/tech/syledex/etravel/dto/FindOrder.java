/*
 * Wraps one Order, the same shape as CreatePayOrder and OrderSuccess.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Order;

public class FindOrder {
    private Order order;

    public Order getOrder() {
        return order;
    }
}
