/*
 * Builds the mobile API base URL from the etravel.server system property, or uses a fixed default.
 */
package tech.syledex.etravel.util

object HostUtils {

    fun getHost(): String {
        return System.getProperty("etravel.server")?.plus("/mobileapi") ?: "https://carshare.example/mobileapi"
    }

}
