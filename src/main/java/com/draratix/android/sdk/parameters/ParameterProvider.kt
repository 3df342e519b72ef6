package com.draratix.android.sdk.parameters

import org.json.JSONObject

/**
 * A source of request parameters; each call builds a new object the caller may change.
 */
interface ParameterProvider {
    suspend fun getParameters(): JSONObject
}
