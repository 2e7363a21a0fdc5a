/*
 * Plain holder of an int expired value plus type, code and message strings.
 */
package tech.syledex.etravel.ui.bike.domain;

public class PushEndOrder {


    public int expired;
    public String type;
    public String code;
    public String message;


}
