/*
 * Forwards an ad's progress to a JavaScript controller object by evaluating calls on it in the JS
 * engine. startAdProgressTracking must come first, because it stores the viewing id that later
 * calls pass along. Before that, progress updates are ignored, and a close is recorded but not
 * forwarded. Once a close action has been handled, later progress updates and closes are dropped,
 * so at most one close reaches the script.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

internal class DefaultAdProgressTracking(
    private val jsEngine: JsEngine,
    private val distributorID: String,
    private val userID: String,
    private val offerType: String,
    private val jsControllerName: String
) : PresentationController {

    override suspend fun startAdProgressTracking(viewingId: String) {
        DraraTixLog.d("startAdProgressTracking - $offerType - $viewingId")
        this.viewingId = viewingId
        // Each value goes through JSONObject.quote, so quotes or backslashes in the ids cannot
        // break out of the string literals in the generated script.
        val params = """
      { 'viewingID': ${JSONObject.quote(viewingId)},
        'distributorID': ${JSONObject.quote(distributorID)},
        'userID': ${JSONObject.quote(userID)}, 
        'offerType':${JSONObject.quote(offerType)} } 
      """.trimIndent()
        jsEngine.evaluate("$jsControllerName.startAdProgressTracking($params)")
    }

    override suspend fun updateAdProgressState(state: OfferStatus) {
        if (adClosedSent) {
            DraraTixLog.d("Ad progress state change (${state}) received after ad finished. Ignoring.")
            return
        }

        val trackedViewingId = viewingId ?: run {
            DraraTixLog.d("Ignore updateAdProgressState - ${state.value}")
            return
        }
        DraraTixLog.d("updateAdProgressState - ${state.value}")
        jsEngine.evaluate("$jsControllerName.updateAdProgressState(${JSONObject.quote(state.value.toString())}, ${JSONObject.quote(trackedViewingId)})")
    }

    override suspend fun updateAdClosedAction(value: PresentationEvent) {
        DraraTixLog.d("updateAdClosedAction - ${value.value}")
        if (adClosedSent) {
            DraraTixLog.e("Ad closed tracking already sent for viewing id: $viewingId")
        } else {
            // The flag is set even when there is no viewing id. A close that arrives before
            // startAdProgressTracking therefore still blocks all later updates.
            adClosedSent = true
            viewingId?.let { trackedViewingId ->
                jsEngine.evaluate("$jsControllerName.updateAdClosedAction(${JSONObject.quote(value.value.toString())}, ${JSONObject.quote(trackedViewingId)})")
            }
        }
    }

    private var viewingId: String? = null
    private var adClosedSent = false
}
