package com.draratix.android.sdk.footer

import org.json.JSONObject

class WebTrafficFooter(@JvmField var title: String?, @JvmField var shouldDisplayFooter: Boolean) {
    companion object {
        /**
         * Reads "title" and "display"; a missing footer gives a hidden one without a title.
         */
        fun fromJson(json: JSONObject?) =
            WebTrafficFooter(json?.optString("title", null), json?.optBoolean("display") ?: false)
    }
}
