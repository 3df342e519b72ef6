/*
 * A verification vendor with its scripts, tracking URLs and optional parameters.
 */
package com.draratix.android.sdk.vast

class AdVerification(
    val vendor: String,
    val javaScriptResources: List<JavaScriptResource>,
    val trackings: List<Tracking>,
    val params: String?
)
