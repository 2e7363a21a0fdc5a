/*
 * Wrapper holding one Userinfo, and UserResult carries it as its payload.
 */
package tech.syledex.etravel.ui.bike.domain;

public class UserDate {

    public Userinfo data;
}
