/*
 * Holds marker error types; LogoutError carries no message, only its type.
 */
package tech.syledex.etravel.util

object Throwables {

    class LogoutError : Throwable()
}
