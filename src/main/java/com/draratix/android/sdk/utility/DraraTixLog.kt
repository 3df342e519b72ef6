package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log
import org.json.JSONArray

/**
 * The SDK's log. Debug lines reach Logcat only while all logging is enabled; errors always do.
 * The most recent lines are kept for client error captures.
 */
object DraraTixLog {
    private const val TAG = "DraraTix"
    private const val KEPT_MESSAGES = 50

    private val recentMessages = ArrayDeque<String>()

    @Volatile
    private var allLoggingEnabled = false

    @JvmStatic
    fun d(message: String?) {
        keep("D: $message")
        if (allLoggingEnabled) {
            Log.d(TAG, message.toString())
        }
    }

    @JvmStatic
    fun e(message: String?) {
        keep("E: $message")
        Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable) {
        keep("E: $message $throwable")
        Log.e(TAG, message.toString(), throwable)
    }

    /**
     * The kept lines, oldest first.
     */
    @JvmStatic
    fun getLoggedMessages(): JSONArray = synchronized(recentMessages) { JSONArray(recentMessages.toList()) }

    @JvmStatic
    fun setAllLoggingEnabled(context: Context, enabled: Boolean) {
        allLoggingEnabled = enabled
    }

    private fun keep(line: String) = synchronized(recentMessages) {
        recentMessages.addLast(line)
        if (recentMessages.size > KEPT_MESSAGES) {
            recentMessages.removeFirst()
        }
    }
}
