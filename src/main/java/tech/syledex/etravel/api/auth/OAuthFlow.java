/*
 * Lists four OAuth flow names; each constant's name() gives its exact spelling.
 */
package tech.syledex.etravel.api.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
