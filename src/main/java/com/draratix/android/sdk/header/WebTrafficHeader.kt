package com.draratix.android.sdk.header

import org.json.JSONObject

class WebTrafficHeader(@JvmField var title: String?) {
    companion object {
        /**
         * Reads "title"; a missing header gives one without a title.
         */
        fun fromJson(json: JSONObject?) = WebTrafficHeader(json?.optString("title", null))
    }
}
