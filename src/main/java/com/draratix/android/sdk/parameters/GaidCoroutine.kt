/*
 * Fetches the advertising ID through the DeviceParameters' GaidController and, on success, stores
 * the ID and its opt-out flag in that object's volatile fields so later getParameters calls send
 * them; a failure is only logged.
 */
package com.draratix.android.sdk.parameters

import android.content.Context
import com.draratix.android.sdk.utility.GaidResult
import com.draratix.android.sdk.utility.DraraTixLog

internal class GaidCoroutine(
    private val parameters: DeviceParameters,
    private val context: Context,
) {

    suspend fun invokeSuspend() {
        val gaidResult = parameters.gaidController.getGaid(context)
        if (gaidResult is GaidResult.GaidSuccess) {
            parameters.gaid = gaidResult.gaid
            parameters.adIdOptedOut = gaidResult.adIdOptedOut
        } else if (gaidResult is GaidResult.GaidFailure) {
            DraraTixLog.d("gaid fetched failed")
        }
    }
}
