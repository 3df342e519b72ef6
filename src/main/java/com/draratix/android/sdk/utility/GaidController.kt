package com.draratix.android.sdk.utility

import android.content.Context

/**
 * Fetches the Google advertising id.
 */
interface GaidController {
    suspend fun getGaid(context: Context): GaidResult
}
