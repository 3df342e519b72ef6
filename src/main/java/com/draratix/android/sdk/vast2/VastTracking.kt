package com.draratix.android.sdk.vast2

import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.tracking.VastEventListener
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionsUtil
import com.draratix.android.sdk.vast.VastAd

/**
 * Vast tracking utility module. Takes in a [VastAd] and sends the matching
 * tracking requests for the events received via [VastEventListener]
 */
class VastTracking(
    hyprVastAd: VastAd,
    private val networkController: NetworkController
): VastEventListener {

    // Different collections of urls, mapped according to vast reporting specs
    private val progressTrackingUrls = hyprVastAd.getProgressTrackingsBySecond()
    private val impressionUrls = hyprVastAd.getImpressionUrls()
    private val eventTrackingUrls = hyprVastAd.getTrackingsByEvent()
    private val clickUrls = hyprVastAd.getClickTrackingUrls()
    private val viewabilityTrackingUrls = hyprVastAd.groupViewableImpressionsByName()

    /**
     * Makes an http request to the specified [url] for vast tracking
     */
    private suspend fun sendTrackingRequest(url: String) {
        // Don't make the request if the url isn't allowed
        if (!PermissionsUtil.isUrlAllowed(url)) {
            // Disallowed URLs are dropped without a log entry.
            return
        }

        DraraTixLog.d("Sending tracking to $url")

        // Send the request
        val response = networkController.sendRequest(url)

        // The request is not retried; only the failure is logged.
        if (!response.isSuccess()) {
            DraraTixLog.e("Error sending vast tracking for url $url")
        }
    }

    /**
     * URLs are sent one at a time in list order, each waiting for the previous response. A failed
     * response is only logged and does not stop the remaining URLs.
     */
    private suspend fun sendTrackingRequests(urls: List<String>) = urls.forEach { sendTrackingRequest(it) }

    override suspend fun onProgress(progressSeconds: Long) {
        // Only an exact second key fires, so a value with no entry sends nothing. Reporting the
        // same second twice sends its URLs twice.
        progressTrackingUrls[progressSeconds]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onClick() = sendTrackingRequests(clickUrls)

    override suspend fun onClose() {
        // Send out the close event, then the closeLinear event, for whichever is present
        eventTrackingUrls["close"]?.let {
            sendTrackingRequests(it)
        }

        // This is checked independently of "close", so an ad that has both sends both, "close"
        // first.
        eventTrackingUrls["closeLinear"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onComplete() {
        eventTrackingUrls["complete"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onFirstQuartile() {
        eventTrackingUrls["firstQuartile"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onImpression() = sendTrackingRequests(impressionUrls)

    override suspend fun onMidPoint() {
        eventTrackingUrls["midpoint"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onNonViewable() {
        // Keys are exact, case-sensitive names, so any other spelling finds no URLs.
        viewabilityTrackingUrls["NotViewable"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onAdError() {
        // Nothing is tracked for this event
    }
    override suspend fun onAdDestroyed() {
        // Nothing is tracked for this event
    }

    override suspend fun onSkip() {
        eventTrackingUrls["skip"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onStart() {
        eventTrackingUrls["start"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onThirdQuartile() {
        eventTrackingUrls["thirdQuartile"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onView() {
        eventTrackingUrls["creativeView"]?.let {
            sendTrackingRequests(it)
        }
    }

    override suspend fun onViewable() {
        viewabilityTrackingUrls["Viewable"]?.let {
            sendTrackingRequests(it)
        }
    }

}
