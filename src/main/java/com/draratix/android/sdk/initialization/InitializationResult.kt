/*
 * The outcomes of initialization with the JavaScript side; HyprSdk.initialize fetches and
 * evaluates the script of a JavascriptUpdate and returns every other outcome unchanged.
 */
package com.draratix.android.sdk.initialization

sealed class InitializationResult {
    class Placements(val placementsJsonString: String) : InitializationResult()

    object Http406 : InitializationResult()

    class Error(val error: String) : InitializationResult()

    class JavascriptUpdate(val url: String, val version: Int, val revision: Int) : InitializationResult()
}
