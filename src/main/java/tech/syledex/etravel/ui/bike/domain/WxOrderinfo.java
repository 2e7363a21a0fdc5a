/*
 * Wrapper that carries one string in its data field, used as the payload of WXOrderResult.
 */
package tech.syledex.etravel.ui.bike.domain;

public class WxOrderinfo {



    public String data;

}
