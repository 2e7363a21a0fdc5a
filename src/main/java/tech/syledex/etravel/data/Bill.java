/*
 * Holds a bill's id, creation date, comMon value, recipients, customer, state, head, taxpayer
 * number, phone, address and postal code.
 */
package tech.syledex.etravel.data;

public class Bill {
    private String id;
    private String createDate;
    /**
     * Boxed Double, so it is null rather than 0 when never set; unboxing that null throws.
     */
    private Double comMon;
    private String recipients;
    /**
     * An Id carries only a name, so this gives the customer's name and nothing else.
     */
    private Id customerID;
    private String billState;
    private String billHead;
    private String taxpayerNum;
    private String phone;
    private String address;
    private String postalCode;

    public String getId() {
        return id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Double getComMon() {
        return comMon;
    }

    public String getRecipients() {
        return recipients;
    }

    public Id getCustomerID() {
        return customerID;
    }

    public String getBillState() {
        return billState;
    }

    public String getBillHead() {
        return billHead;
    }

    public String getTaxpayerNum() {
        return taxpayerNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
