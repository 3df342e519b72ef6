/*
 * Reports whether the system's default network is up to a set of listeners. The callback is
 * registered with the connectivity service when the first listener joins and unregistered when the
 * last one leaves, so the set's size drives registration. onAvailable and onLost send true or
 * false to every current listener.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.draratix.android.sdk.utility.DraraTixLog

class DefaultNetworkMonitor(
    private val context: Context
) : ConnectivityManager.NetworkCallback(), NetworkStateMonitor {
    private val listeners: MutableSet<NetworkStateListener> = HashSet()

    override fun addListener(listener: NetworkStateListener) {
        // Adding a duplicate returns false, so the callback is registered only once.
        if (listeners.add(listener) && listeners.size == 1) {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .registerDefaultNetworkCallback(this)
        }
    }

    override fun removeListener(listener: NetworkStateListener) {
        if (listeners.remove(listener)) {
            if (listeners.isEmpty()) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // An IllegalStateException is logged at debug level and swallowed, so the removal
                // still completes.
                try {
                    connectivityManager.unregisterNetworkCallback(this)
                } catch (e: IllegalStateException) {
                    DraraTixLog.d("Exception caught de-registering the network monitor")
                }
            }
        }
    }

    override fun onAvailable(network: Network) =
        listeners.forEach { it.onNetworkAvailabilityChanged(true) }

    override fun onLost(network: Network) =
        listeners.forEach { it.onNetworkAvailabilityChanged(false) }
}
