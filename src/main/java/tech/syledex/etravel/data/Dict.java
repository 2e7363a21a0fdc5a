/*
 * A label paired with a value, both strings.
 */
package tech.syledex.etravel.data;

public class Dict {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
