package com.draratix.android.sdk.assert_

import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Logs an error when code runs where it should not; it never throws into the host app.
 */
class ThreadAssert {

    fun runningOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DraraTixLog.e("Expected to run on the main thread, but ran on ${Thread.currentThread().name}")
        }
    }

    fun shouldNeverBeCalled(message: String?) {
        DraraTixLog.e("Should never be called: $message")
    }
}
