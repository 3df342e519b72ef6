/*
 * A media file's URL, type and size; the defaults give an empty file.
 */
package com.draratix.android.sdk.vast

class MediaFile(
    val url: String = "",
    val type: String = "",
    val width: Long = 0,
    val height: Long = 0
)
