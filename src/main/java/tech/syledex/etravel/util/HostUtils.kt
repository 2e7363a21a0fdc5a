package tech.syledex.etravel.util

object HostUtils {

    /**
     * Base URL for mobile API requests.
     */
    fun getHost(): String {
        return "https://carshare.example/mobileapi"
    }

}
