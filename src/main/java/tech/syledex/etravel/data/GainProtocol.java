/*
 * Holds a name, a url string and an int amount, which is 0 when never set.
 */
package tech.syledex.etravel.data;

public class GainProtocol {
    private String name;
    private String url;
    private int amount;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getAmount() {
        return amount;
    }
}
