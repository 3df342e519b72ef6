package com.draratix.android.sdk.utility

import android.content.Context
import android.content.pm.PackageManager
import android.security.NetworkSecurityPolicy
import java.net.MalformedURLException
import java.net.URL

object PermissionsUtil {

    /**
     * An endpoint the SDK may be pointed at: the same rule as [isValidUrl].
     */
    @JvmStatic
    fun isValidEndpoint(url: String?) = isValidUrl(url)

    /**
     * True for an http or https URL with a host.
     */
    @JvmStatic
    fun isValidUrl(url: String?) = parseHttpUrl(url) != null

    private fun parseHttpUrl(url: String?): URL? {
        if (url.isNullOrBlank()) return null
        return try {
            URL(url).takeIf { (it.protocol == "http" || it.protocol == "https") && !it.host.isNullOrEmpty() }
        } catch (e: MalformedURLException) {
            null
        }
    }

    /**
     * A valid URL that the app's network security policy lets the SDK reach: https always, http
     * only where cleartext traffic is permitted for its host.
     */
    @JvmStatic
    fun isUrlAllowed(url: String?): Boolean {
        val parsed = parseHttpUrl(url) ?: return false
        return parsed.protocol == "https" ||
            NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(parsed.host)
    }

    /**
     * The permissions the app requests in its manifest.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPermissions(context: Context): List<String> =
        context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toList() ?: emptyList()
}
