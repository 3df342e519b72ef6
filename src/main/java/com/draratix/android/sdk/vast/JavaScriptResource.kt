/*
 * A script URL with its API framework and whether a browser is optional.
 */
package com.draratix.android.sdk.vast

class JavaScriptResource(val url: String, val apiFramework: String, val browserOptional: Boolean)
