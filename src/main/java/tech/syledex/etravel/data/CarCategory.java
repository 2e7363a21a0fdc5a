/*
 * Car category name, remarks and price.
 */
package tech.syledex.etravel.data;

public class CarCategory {
    private String name;
    private String remarks;
    /**
     * Primitive, so it reads 0.0 rather than null when never set.
     */
    private double price;

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public double getPrice() {
        return price;
    }
}
