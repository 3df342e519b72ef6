/*
 * Told of changes in network availability, with whether a connection now exists.
 */
package com.draratix.android.sdk.network

interface NetworkStateListener {
    fun onNetworkAvailabilityChanged(isConnected: Boolean)
}
