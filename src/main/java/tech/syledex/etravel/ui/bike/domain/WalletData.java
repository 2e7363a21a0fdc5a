/*
 * Wrapper holding one WalletInfo, and GetWallet carries it as its payload.
 */
package tech.syledex.etravel.ui.bike.domain;

public class WalletData {

    public WalletInfo data;
}
