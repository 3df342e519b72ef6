package com.draratix.android.sdk.utility

import com.draratix.android.sdk.analytics.ClientErrorReporter
import org.json.JSONObject

object UrlUtils {

    private val cachedUrls = HashMap<String, String>()

    /**
     * The URL in [field] of [json] when it holds a valid one; a preloaded offer's URL is also
     * cached under the field's name. Without a valid URL, the cached one is used, else
     * [defaultUrl]. An invalid URL is reported.
     */
    fun getFromOrCache(
        json: JSONObject,
        field: String,
        defaultUrl: String,
        isPreload: Boolean,
        clientErrorReporter: ClientErrorReporter
    ): String {
        val url = JsonUtils.getStringOrNull(json, field)
        synchronized(cachedUrls) {
            if (url != null && PermissionsUtil.isValidUrl(url)) {
                if (isPreload) {
                    cachedUrls[field] = url
                }
                return url
            }
            if (url != null) {
                clientErrorReporter.reportError(DraraTixErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: $url", 4)
            }
            return cachedUrls[field] ?: defaultUrl
        }
    }
}
