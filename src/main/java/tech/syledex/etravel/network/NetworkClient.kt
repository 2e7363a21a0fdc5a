/*
 * Holds one lazily created NetworkClient whose api service is built from HostUtils.getHost() when
 * that instance is constructed.
 */
package tech.syledex.etravel.network

import tech.syledex.etravel.api.ApiClient
import tech.syledex.etravel.api.MobileApiControllerApi
import tech.syledex.etravel.util.HostUtils

class NetworkClient {
    var api: MobileApiControllerApi = ApiClient(HostUtils.getHost()).createService(MobileApiControllerApi::class.java)

    companion object {
        @Volatile private var singleton: NetworkClient? = null

        val instance: NetworkClient get() {
            // Double-checked locking on the volatile field, so concurrent first calls create only
            // one client.
            if (singleton == null) {
                synchronized(NetworkClient::class) {
                    if (singleton == null) {
                        singleton = NetworkClient()
                    }
                }
            }
            return singleton!!
        }
    }
}
