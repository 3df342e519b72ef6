package com.draratix.android.sdk.vast

/**
 * The linear creative; times are in milliseconds.
 */
class Linear(
    val duration: Long = 0,
    val skipOffset: Long = 0,
    val mediaFile: MediaFile = MediaFile(),
    val trackings: List<Tracking> = emptyList(),
    val videoClicks: List<VideoClick> = emptyList()
)
