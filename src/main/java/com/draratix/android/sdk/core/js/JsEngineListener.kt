/*
 * Receives each error message the JavaScript runtime reports once prepare has registered it.
 */
package com.draratix.android.sdk.core.js

interface JsEngineListener {
    fun onError(error: String)
}
