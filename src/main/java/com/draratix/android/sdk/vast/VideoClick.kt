/*
 * A named click URL of a video, as listed in Linear.
 */
package com.draratix.android.sdk.vast

class VideoClick(val name: String, val url: String)
