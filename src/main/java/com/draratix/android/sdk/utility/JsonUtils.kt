package com.draratix.android.sdk.utility

import org.json.JSONObject

object JsonUtils {

    /**
     * The value as a string (an object or array as its JSON text), or null when the field is
     * missing or JSON null.
     */
    @JvmStatic
    fun getStringOrNull(json: JSONObject, field: String): String? =
        if (json.isNull(field)) null else json.getString(field)

    /**
     * Like [getStringOrNull], but gives an empty string instead of null.
     */
    @JvmStatic
    fun optString(json: JSONObject, field: String): String = getStringOrNull(json, field) ?: ""

    /**
     * Copies every field of [source] into [target], replacing fields of the same name.
     */
    @JvmStatic
    fun merge(target: JSONObject, source: JSONObject) {
        for (key in source.keys()) {
            target.put(key, source.get(key))
        }
    }
}
