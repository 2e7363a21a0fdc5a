/*
 * Wraps a single Order under the field name order.
 */
package tech.syledex.etravel.dto;

import tech.syledex.etravel.data.Order;

public class CreatePayOrder {
    private Order order;

    public Order getOrder() {
        return order;
    }
}
