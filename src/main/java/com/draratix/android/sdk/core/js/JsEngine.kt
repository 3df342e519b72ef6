package com.draratix.android.sdk.core.js

/**
 * The JavaScript runtime: it evaluates the scripts the SDK builds and calls back, by name, the
 * objects registered with it.
 */
interface JsEngine {

    fun addJavascriptInterface(obj: Any, name: String)

    fun removeJavascriptInterface(obj: Any)

    /**
     * Readies the runtime; the listener hears the errors it meets from then on.
     */
    fun prepare(listener: JsEngineListener)

    suspend fun evaluate(script: String): Any?
}
