/*
 * The outcome of an advertising id lookup; a success also carries the limit-ad-tracking flag as
 * adIdOptedOut.
 */
package com.draratix.android.sdk.utility

sealed class GaidResult {
    class GaidSuccess(val gaid: String, val adIdOptedOut: Boolean) : GaidResult()

    object GaidFailure : GaidResult()
}
