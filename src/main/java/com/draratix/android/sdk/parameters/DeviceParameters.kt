/*
 * Builds the device part of an ad request as one flat JSON object: build and SDK identifiers,
 * usable screen size, connection type, app package data, cleartext policy, target SDK, declared
 * and runtime permission states, and carrier details when a SIM is ready. The advertising ID and
 * its opt-out flag come from fields that GaidCoroutine fills in asynchronously. If getParameters
 * runs before that, or the user is age-restricted, android_id is sent instead. mobileJsVersion is
 * set from outside and is added only when it is non-null.
 */
package com.draratix.android.sdk.parameters

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DefaultGaidController
import com.draratix.android.sdk.utility.GaidController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionsUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gets numerous device parameters from the current device
 */
class DeviceParameters(
    private val context: Context,
    private val distributorID: String,
    private val userID: String,
    internal val gaidController: GaidController = DefaultGaidController,
    private val connectionInfo: ConnectionInfo,
    private val ageRestricted: Boolean = HyprSdk.getInstance().isAgeRestrictedUser(),
) : ParameterProvider {
    @Volatile
    @get:VisibleForTesting
    internal var gaid: String? = null

    /**
     * Written together with gaid, and sent only when gaid is sent.
     */
    @Volatile
    @get:VisibleForTesting
    @set:VisibleForTesting
    internal var adIdOptedOut: Boolean = false

    /**
     * Read once when the object is built; a null from Settings becomes an empty string, which is
     * then sent as android_id.
     */
    @VisibleForTesting
    internal var androidId: String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID,
    ) ?: ""

    var mobileJsVersion: Int? = null

    override suspend fun getParameters(): JSONObject {
        val parameters = JSONObject()

        parameters.put("distributor_id", distributorID)
        parameters.put("uid", userID)
        parameters.put("msdkv", 330)
        parameters.put("sdk_version", "6.0.3")
        parameters.put("device_os_version", Build.VERSION.RELEASE)
        parameters.put("device_type", "android")
        parameters.put("device_model", Build.MODEL)
        parameters.put("device_fingerprint", Build.FINGERPRINT)
        parameters.put("device_manufacturer", Build.MANUFACTURER)
        parameters.put("device_brand", Build.BRAND)
        parameters.put("device", Build.DEVICE)
        parameters.put("device_product", Build.PRODUCT)

        // Scale factor from the resources' display metrics, sent as pxratio, for example 2.75.
        val density = context.resources.displayMetrics.density

        @Suppress("DEPRECATION") // Suppressed as we are using it only below R.
        fun defaultDisplaySize(windowManager: WindowManager): Pair<Int, Int> {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            return metrics.widthPixels to metrics.heightPixels
        }
        val width: Int
        val height: Int
        with(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager) {
            // On API 30 and up the size is the window bounds minus the system-bar insets, counted
            // even while the bars are hidden: bounds of 1080x2400 with insets of top 63 and bottom
            // 126 give 1080x2211. Older releases take the default display's metrics instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars(),
                )
                width = windowMetrics.bounds.width() - insets.left - insets.right
                height = windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val (defaultWidth, defaultHeight) = defaultDisplaySize(this)
                width = defaultWidth
                height = defaultHeight
            }
        }
        parameters.put("device_width", width)
        parameters.put("device_height", height)
        parameters.put("pxratio", density)

        parameters.put("connection_type", connectionInfo.getConnectionType())
        parameters.put("bundle_id", context.packageName)

        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)

        parameters.put("bundle_version", packageInfo.versionName)

        // NetworkSecurityPolicy exists from API 23, so earlier releases report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parameters.put("cleartext_traffic_permitted", NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted())
        } else {
            parameters.put("cleartext_traffic_permitted", true)
        }

        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
            parameters.put("target_sdk_version", applicationInfo.targetSdkVersion)
        } catch (e: PackageManager.NameNotFoundException) {
            // target_sdk_version is left out when the package can't be found
        }

        // A NameNotFoundException here is only logged at debug level, so user_permissions is left
        // out, and permissions too if the failure comes first.
        try {
            val permissions = PermissionsUtil.getPermissions(context)
            parameters.put("permissions", JSONArray(permissions))

            val userPermissions = JSONObject()
            // Every PermissionType gets an entry under its key, set to GRANTED or DENIED by the
            // runtime check.
            for (permissionType in PermissionType.values()) {
                val permissionState = ContextCompat.checkSelfPermission(
                    context,
                    permissionType.permission,
                )

                val permissionStatus: PermissionStatus = if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    PermissionStatus.GRANTED
                } else {
                    PermissionStatus.DENIED
                }

                userPermissions.put(permissionType.key, permissionStatus.value)
            }

            parameters.put("user_permissions", userPermissions)
        } catch (e: PackageManager.NameNotFoundException) {
            DraraTixLog.d("Unable to get list of permissions from Android Manifest")
        }

        parameters.put("age_restricted_user", ageRestricted)

        // if this is ageRestricted mode, do not add gaid (PII) to parameters
        if (ageRestricted || gaid == null) {
            // This branch is also taken when no advertising ID has been fetched yet. In org.json,
            // putting null removes the key, so persistent_id is absent here.
            parameters.put("android_id", androidId)
            parameters.put("persistent_id", null)
        } else {
            // The advertising ID is sent twice, as gaid and as persistent_id, along with its
            // opt-out flag.
            parameters.put("gaid", gaid)
            parameters.put("ad_id_opted_out", adIdOptedOut)
            parameters.put("persistent_id", gaid)
        }

        mobileJsVersion?.let { parameters.put("mobile_js_version", it) }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Carrier data is added only when the SIM is ready.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName
            var mobileCountryCode: String? = null
            var mobileNetworkCode: String? = null

            val networkOperator = telephonyManager.networkOperator
            // The operator string holds the country code in its first three characters and the
            // network code after them, so 310260 gives 310 and 260; an empty string leaves both
            // null.
            if (!TextUtils.isEmpty(networkOperator)) {
                mobileCountryCode = networkOperator.substring(0, 3)
                mobileNetworkCode = networkOperator.substring(3)
            }

            val carrierData = JSONObject()
            carrierData.put("carrier_name", carrierName)
            carrierData.put("mobile_country_code", mobileCountryCode)
            carrierData.put("mobile_network_code", mobileNetworkCode)
            parameters.put("carrier_data", carrierData)
        }


        return parameters
    }
}
