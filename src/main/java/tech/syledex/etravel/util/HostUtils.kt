package tech.syledex.etravel.util

object HostUtils {
    val host: String @JvmName("host") get() = getHost()

    /**
     * Base URL for mobile API requests.
     */
    fun getHost(): String {
        return System.getProperty("etravel.server")?.plus("/mobileapi") ?: "https://carshare.example/mobileapi"
    }

}
