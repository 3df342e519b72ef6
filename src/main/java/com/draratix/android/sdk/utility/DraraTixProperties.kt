package com.draratix.android.sdk.utility

/**
 * SDK-wide settings. The host may point [baseUrl] at another server before it initializes the SDK.
 */
object DraraTixProperties {
    var baseUrl: String = "https://ads.draratix.com"
}
