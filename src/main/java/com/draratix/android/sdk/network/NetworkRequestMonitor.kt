/*
 * Tells listeners when networks matching a default-built NetworkRequest appear or are lost. The
 * callback is registered when the first listener is added and unregistered once the set is empty,
 * so registration follows the listener count.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.draratix.android.sdk.utility.DraraTixLog

class NetworkRequestMonitor(
    private val context: Context
) : ConnectivityManager.NetworkCallback(), NetworkStateMonitor {

    private val listeners: MutableSet<NetworkStateListener> = HashSet()

    override fun addListener(listener: NetworkStateListener) {
        // Register only when the first listener arrives. Adding a duplicate changes nothing, so the
        // callback is never registered twice.
        if (listeners.add(listener) && listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    this
                )
        }
    }

    override fun removeListener(listener: NetworkStateListener) {
        if (listeners.remove(listener)) {
            if (listeners.isEmpty()) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    // An IllegalStateException is logged at debug level rather than rethrown, so
                    // it does not escape removeListener.
                    connectivityManager.unregisterNetworkCallback(this)
                } catch (e: IllegalStateException) {
                    DraraTixLog.d("Exception caught de-registering the network monitor")
                }
            }
        }
    }

    /**
     * Fires once for each matching network, so listeners can hear true more than once while
     * several networks are up, and can hear false while another network remains.
     */
    override fun onAvailable(network: Network) =
        listeners.forEach { it.onNetworkAvailabilityChanged(true) }

    override fun onLost(network: Network) =
        listeners.forEach { it.onNetworkAvailabilityChanged(false) }
}
