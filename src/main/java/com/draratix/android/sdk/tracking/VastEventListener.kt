/*
 * Every callback is a suspend function, so callers must invoke it from a coroutine.
 */
package com.draratix.android.sdk.tracking

/**
 * Receives the events of a VAST ad's playback.
 */
interface VastEventListener {
    /**
     * progressSeconds is the playback position in whole seconds.
     */
    suspend fun onProgress(progressSeconds: Long)

    suspend fun onClick()

    suspend fun onClose()

    suspend fun onComplete()

    suspend fun onFirstQuartile()

    suspend fun onImpression()

    suspend fun onMidPoint()

    suspend fun onNonViewable()

    suspend fun onAdError()

    suspend fun onAdDestroyed()

    suspend fun onSkip()

    suspend fun onStart()

    suspend fun onThirdQuartile()

    suspend fun onView()

    suspend fun onViewable()
}
