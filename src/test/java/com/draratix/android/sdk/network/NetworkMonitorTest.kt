/*
 * Checks that DefaultNetworkMonitor and NetworkRequestMonitor, which are themselves
 * ConnectivityManager callbacks, register with the system once for their first listener. Each must
 * pass availability changes to its listeners and unregister only when the last listener is
 * removed. The shadow installed through Config makes a repeated registration of the same callback
 * throw, so a monitor that registered on every addListener would fail.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Handler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork

/**
 * Refuses a callback that is registered already, as Android does.
 */
@Implements(ConnectivityManager::class)
class StrictShadowConnectivityManager : ShadowConnectivityManager() {
    @Implementation
    override fun registerNetworkCallback(request: NetworkRequest?, callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        // require throws IllegalArgumentException with this message when the callback is already
        // in the shadow's set.
        require(callback !in networkCallbacks) { "NetworkCallback was already registered" }
        super.registerNetworkCallback(request, callback, handler)
    }

    @Implementation
    override fun registerDefaultNetworkCallback(callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
        require(callback !in networkCallbacks) { "NetworkCallback was already registered" }
        super.registerDefaultNetworkCallback(callback, handler)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StrictShadowConnectivityManager::class])
class NetworkMonitorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    private fun checkMonitor(monitor: ConnectivityManager.NetworkCallback) {
        val heard = mutableListOf<Boolean>()
        val first = object : NetworkStateListener {
            override fun onNetworkAvailabilityChanged(isConnected: Boolean) {
                heard += isConnected
            }
        }
        val second = object : NetworkStateListener {
            override fun onNetworkAvailabilityChanged(isConnected: Boolean) {}
        }
        (monitor as NetworkStateMonitor).addListener(first)
        // The cast on the line above smart-casts monitor for the later calls. Adding first a
        // second time must neither register again nor make first hear each change twice.
        monitor.addListener(first)
        monitor.addListener(second)
        // networkCallbacks is a set, so a single entry after three adds shows a single
        // registration.
        assertEquals(setOf(monitor), connectivity.networkCallbacks)

        val network = ShadowNetwork.newInstance(1)
        // The callbacks are called directly, and only first records; it hears true, then false,
        // once each.
        monitor.onAvailable(network)
        monitor.onLost(network)
        assertEquals(listOf(true, false), heard)

        // Removing first leaves second, so the monitor stays registered until second is removed
        // too.
        monitor.removeListener(first)
        assertEquals(setOf(monitor), connectivity.networkCallbacks)
        monitor.removeListener(second)
        assertEquals(emptySet<ConnectivityManager.NetworkCallback>(), connectivity.networkCallbacks)
    }

    @Test
    fun defaultNetworkMonitorRegistersOnceAndUnregistersAfterTheLastListener() = checkMonitor(DefaultNetworkMonitor(context))

    @Test
    fun networkRequestMonitorRegistersOnceAndUnregistersAfterTheLastListener() = checkMonitor(NetworkRequestMonitor(context))
}
