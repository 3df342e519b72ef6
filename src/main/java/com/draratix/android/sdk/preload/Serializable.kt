/*
 * Unlike java.io.Serializable, this turns an object into a JSONObject, and building it may throw
 * JSONException.
 */
package com.draratix.android.sdk.preload

import org.json.JSONException
import org.json.JSONObject

interface Serializable {
    @Throws(JSONException::class)
    fun serialize(): JSONObject
}
