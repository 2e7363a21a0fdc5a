/*
 * Holds user account fields, every one a public String, even the amount and cash pledge values,
 * and nothing here replaces empty ones with defaults.
 */
package tech.syledex.etravel.ui.bike.domain;

public class Userinfo {

    public String integral;
    public String customerId;
    public String phoneNumber;
    public String depositStatus;
    public String amount;
    public String cashPledge;
    public String email;
    public String imgPath;
    public String username;
    public String cashPledgeAmount;

}
