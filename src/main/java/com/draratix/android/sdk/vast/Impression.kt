/*
 * An impression tracking URL from a VAST ad.
 */
package com.draratix.android.sdk.vast

class Impression(val url: String)
