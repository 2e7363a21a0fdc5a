/*
 * Describes a discount by id, name, type, money, indate and creditexchange.
 */
package tech.syledex.etravel.data;

public class Discounts {
    private String id;
    private String name;
    private String type;
    /**
     * Kept as a string, like every field here, so callers must parse it before doing arithmetic.
     */
    private String money;
    private String indate;
    private String creditexchange;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getIndate() {
        return indate;
    }

    public String getCreditexchange() {
        return creditexchange;
    }
}
