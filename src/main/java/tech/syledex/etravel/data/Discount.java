/*
 * An entry with its own id and creation date, wrapping a Discounts object that holds the details.
 */
package tech.syledex.etravel.data;

public class Discount {
    private String id;
    private String createDate;
    private Discounts discounts;

    public String getId() {
        return id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Discounts getDiscounts() {
        return discounts;
    }
}
