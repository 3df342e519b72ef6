package com.draratix.android.sdk.preload

import com.draratix.android.sdk.parameters.ParameterProvider

/**
 * Holds the parameter source of each preloaded ad, by ad id.
 */
class PreloadManager {
    private val preloadParameterSources = HashMap<String, ParameterProvider>()

    fun getPreloadParameterSources(): MutableMap<String, ParameterProvider> = preloadParameterSources
}
