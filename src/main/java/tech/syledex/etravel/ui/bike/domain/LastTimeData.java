/*
 * Wrapper that carries one string in its data field and nothing else.
 */
package tech.syledex.etravel.ui.bike.domain;

public class LastTimeData {


    public String data;

}
