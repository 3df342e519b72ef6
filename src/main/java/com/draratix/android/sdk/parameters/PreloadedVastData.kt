package com.draratix.android.sdk.parameters

import com.draratix.android.sdk.preload.PreloadManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches all preloaded vast data for the current device
 */
interface PreloadedVastData : ParameterProvider {

    fun getPreloadManager(): PreloadManager

    /**
     * Gets the preloaded parameters for a specific ad id
     * @param adId The ad id
     * @return A json object holding the preloaded ads for the ad id, or an empty object if there are none
     */
    suspend fun getParametersForAdId(adId: String): JSONObject {
        val preloadedParameters = JSONObject()
        val preloadArray = getPreloadParametersForAdId(adId)
        // An ad id with no source, or a source returning null, yields an empty object rather than
        // an empty preloaded_ads array.
        if (preloadArray.length() == 0) {
            return preloadedParameters
        }
        preloadedParameters.put("preloaded_ads", preloadArray)
        return preloadedParameters
    }

    private suspend fun getPreloadParametersForAdId(adId: String): JSONArray {
        val preloadArray = JSONArray()
        // At most one entry is added, from the source registered for this ad id.
        val source = getPreloadManager().getPreloadParameterSources()[adId]
        val params = source?.getParameters()
        if (params != null) {
            preloadArray.put(params)
        }
        return preloadArray
    }

    private suspend fun getAllPreloadParameters(): JSONArray {
        val preloadArray = JSONArray()
        for (paramSource in getPreloadManager().getPreloadParameterSources().values) {
            preloadArray.put(paramSource.getParameters())
        }
        return preloadArray
    }

    override suspend fun getParameters(): JSONObject {
        val preloadedParameters = JSONObject()
        val preloadArray = getAllPreloadParameters()
        // With no preload sources at all, an empty object is returned instead of an empty
        // preloaded_ads array.
        if (preloadArray.length() == 0) {
            return preloadedParameters
        }
        preloadedParameters.put("preloaded_ads", preloadArray)
        return preloadedParameters
    }
}
