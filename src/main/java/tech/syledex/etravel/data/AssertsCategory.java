/*
 * Holds a category's id and name, both as strings.
 */
package tech.syledex.etravel.data;

public class AssertsCategory {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
