package com.draratix.android.sdk.vast

/**
 * A tracking URL for an event; offset is in milliseconds.
 */
class Tracking(val url: String, val event: String, val offset: Long)
