package com.draratix.android.sdk.utility

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks Google Play services for the advertising id, off the main thread. Any failure, such as a
 * device without Play services, gives [GaidResult.GaidFailure].
 */
object DefaultGaidController : GaidController {
    override suspend fun getGaid(context: Context): GaidResult = withContext(Dispatchers.IO) {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val gaid = info.id
            if (gaid == null) GaidResult.GaidFailure else GaidResult.GaidSuccess(gaid, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            DraraTixLog.d("Unable to get the advertising id: $e")
            GaidResult.GaidFailure
        }
    }
}
