/*
 * Wrapper that carries one string in its data field, used as the QR code payload.
 */
package tech.syledex.etravel.ui.bike.domain;

public class QRCodeBody {

    public String data;


}
