/*
 * Pairs an Order with two lists of Item, items and summary. Each Item is four strings: label, pre,
 * content and color.
 */
package tech.syledex.etravel.data;

import java.util.List;

public class OrderDetail {
    private Order order;
    private List<Item> items;
    private List<Item> summary;

    public Order getOrder() {
        return order;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Item> getSummary() {
        return summary;
    }

    /**
     * Static nested, so Item objects exist without an enclosing OrderDetail, and both lists share
     * this one shape.
     */
    public static class Item {
        private String label;
        private String pre;
        private String content;
        private String color;

        public String getLabel() {
            return label;
        }

        public String getPre() {
            return pre;
        }

        public String getContent() {
            return content;
        }

        public String getColor() {
            return color;
        }
    }
}
