/*
 * Wrapper that carries one string in its data field, used as the payload of TelData.
 */
package tech.syledex.etravel.ui.bike.domain;

public class Tel {


    public String data;
}
