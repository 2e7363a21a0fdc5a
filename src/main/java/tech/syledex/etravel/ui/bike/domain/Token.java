/*
 * Holds a token string alongside a Userinfo object, and Login carries it as its payload.
 */
package tech.syledex.etravel.ui.bike.domain;

public class Token {


    public Userinfo data;
    public String token;


}
