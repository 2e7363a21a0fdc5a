/*
 * Wrapper holding one CurrentOrderInfo, and CurrentOrderResult carries it as its payload.
 */
package tech.syledex.etravel.ui.bike.domain.home;

public class CurrentOrderBody {

    public CurrentOrderInfo data;

}
