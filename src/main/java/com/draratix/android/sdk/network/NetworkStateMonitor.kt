/*
 * Keeps the listeners that are told of network availability changes.
 */
package com.draratix.android.sdk.network

interface NetworkStateMonitor {
    fun addListener(listener: NetworkStateListener)

    fun removeListener(listener: NetworkStateListener)
}
