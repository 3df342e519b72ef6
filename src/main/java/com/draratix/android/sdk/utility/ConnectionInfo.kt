package com.draratix.android.sdk.utility

import android.content.Context
import android.net.ConnectivityManager

class ConnectionInfo(private val context: Context) {

    /**
     * "wifi", "mobile" or "ethernet" for the connected active network, "other" for another kind,
     * "none" when there is none.
     */
    @Suppress("DEPRECATION")
    fun getConnectionType(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected) {
            return "none"
        }
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }
}
