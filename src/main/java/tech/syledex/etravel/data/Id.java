/*
 * Holds only a name; Asserts.user and Bill.customerID are of this type.
 */
package tech.syledex.etravel.data;

public class Id {
    private String name;

    public String getName() {
        return name;
    }
}
