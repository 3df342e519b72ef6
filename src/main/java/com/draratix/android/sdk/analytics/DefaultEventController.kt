/*
 * Implements the offer bridge with two paths. Web traffic and pixel events are handed to the
 * HYPREventController script object through the JS engine, with quoted arguments. Completion,
 * duration and sharing reports are sent as JSON through the network controller. Each of the three
 * endpoint URLs starts from the base URL and can be replaced at runtime by its setter, which
 * accepts only URLs that pass PermissionsUtil.isValidUrl and otherwise reports an invalid-endpoint
 * error.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.parameters.ParameterProvider
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.PermissionsUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Default implementation of [OfferBridge] for interacting with DraraTix backend
 */
internal class DefaultEventController(
    private val jsEngine: JsEngine,
    private val distributorId: String,
    private val userId: String,
    private val baseParameters: ParameterProvider,
    private val clientErrorController: ClientErrorReporter,
    private val networkController: NetworkController,
    private val assert: ThreadAssert
) : OfferBridge {
    /**
     * Returns Empty only when the response reports success. Every other outcome becomes an Error
     * whose status stays 0 unless a NetworkFailure supplies one. Example: a failure with 500
     * yields Error(500, "Failed to make http request..."). A thrown exception, or a NetworkSuccess
     * whose isSuccess is false, yields Error(0, ...).
     */
    override suspend fun sendOfferCompletionRequest(uid: String, encryptedId: String, token: String, viewingId: String): JsCallResult {
        var status = 0
        var errorMessage = "Error sending completion request"

        try {
            val params = baseParameters.getParameters()
            params.put("uid", uid)
            params.put("reward_token", encryptedId)
            params.put("token", token)
            params.put("viewing_id", viewingId)
            when (val response = networkController.sendPost(url = offerCompletionUrl, params = params.toString())) {
                is NetworkResponse.NetworkSuccess -> {
                    if (response.isSuccess()) {
                        // A 202 still counts as success and returns Empty. It is also reported as
                        // a severity-5 client error under the post-offer-questions-not-supported
                        // type.
                        if (response.statusCode == 202) {
                            clientErrorController.reportError(
                                DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                "202 response from offer completion request.",
                                5
                            )
                        }
                        return JsCallResult.Empty.INSTANCE
                    }
                }
                is NetworkResponse.NetworkFailure -> {
                    errorMessage = "Failed to make http request. response: ${response.message}"
                    status = response.statusCode
                }
            }
        } catch (e: Exception) {
            // This catches every Exception, including JSON and network errors, and leaves status
            // at 0.
            errorMessage = "Error sending completion request: ${e.message}"
        }

        DraraTixLog.d(errorMessage)
        return JsCallResult.Error(status, errorMessage)
    }

    override suspend fun sendWebTrafficTimeSpent(payloadName: String, payload: JSONObject) {
        jsEngine.evaluate("HYPREventController.sendWebTrafficTimeSpent(${JSONObject.quote(payloadName)}, ${JSONObject.quote(payload.toString())})")
    }

    override suspend fun sendDurationUpdateTracking(offerToken: String, updateUrl: String, durationSec: String) {
        // Requires the main thread, as sendSharingTracking does; the check runs before any
        // parameters are built.
        assert.runningOnMainThread()
        val updateParams = JSONObject()

        try {
            updateParams.put("duration", durationSec)
            updateParams.put("distributorid", distributorId)
            updateParams.put("uid", userId)
            updateParams.put("token", offerToken)

            // viewingsUrl is the default unless setDurationUpdateEndpoint has replaced it with a
            // valid URL.
            val updateOfferUrl = "$viewingsUrl/$updateUrl"
            // The updateUrl is appended after a slash. With the default base, a value such as "v1"
            // gives "<baseUrl>/viewings/v1".
            networkController.sendPut(url = updateOfferUrl, params = updateParams.toString())
        } catch (e: JSONException) {
            assert.shouldNeverBeCalled(e.message)
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException is only logged, so the update is dropped without a
            // client error report.
            DraraTixLog.e("Error sending duration updates: ${e.message}")
        }
    }

    override suspend fun sendWebTrafficVisitEvent(eventName: String, payload: String) {
        jsEngine.evaluate("HYPREventController.sendWebTrafficVisitEvent(${JSONObject.quote(eventName)}, ${JSONObject.quote(payload)})")
    }

    override suspend fun setSharingEndpoint(sharingServiceUrl: String) {
        if (PermissionsUtil.isValidUrl(sharingServiceUrl)) {
            // On validation failure each setter keeps its current URL and only reports the error.
            sharingsUrl = sharingServiceUrl
        } else {
            reportInvalidEndpoint(sharingServiceUrl)
        }
    }

    override suspend fun setCompletionEndpoint(completionUrl: String) {
        if (PermissionsUtil.isValidUrl(completionUrl)) {
            offerCompletionUrl = completionUrl
        } else {
            reportInvalidEndpoint(completionUrl)
        }
    }

    override suspend fun setDurationUpdateEndpoint(viewingsServiceUrl: String) {
        if (PermissionsUtil.isValidUrl(viewingsServiceUrl)) {
            viewingsUrl = viewingsServiceUrl
        } else {
            reportInvalidEndpoint(viewingsServiceUrl)
        }
    }

    override suspend fun sendPixelTrackingEvents(pixelTrackingData: String) {
        jsEngine.evaluate("HYPREventController.sendPixelTrackingEvents(${JSONObject.quote(pixelTrackingData)})")
    }

    override suspend fun sendSharingTracking(viewingId: String?) {
        assert.runningOnMainThread()
        val sharingParams = JSONObject()

        try {
            // viewing_id is left out entirely when no viewing id is given.
            if (viewingId != null) {
                sharingParams.put("viewing_id", viewingId)
            }
            // Every sharing request carries these two fixed values alongside the optional viewing
            // id.
            sharingParams.put("bypass_redirect", "0")
            sharingParams.put("sharing_category", "cta")
            networkController.sendPost(url = sharingsUrl, params = sharingParams.toString())
        } catch (e: JSONException) {
            assert.shouldNeverBeCalled(e.message)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error sending sharing tracking: ${e.message}")
        }
    }

    /**
     * Reports with severity 4, one below the 202 completion report.
     */
    suspend fun reportInvalidEndpoint(url: String) {
        val message = "Invalid Endpoint: $url"
        clientErrorController.reportError(
            DraraTixErrorType.HYPRErrorInvalidEndpoint,
            message,
            4
        )
    }

    /**
     * These defaults are built from DraraTixProperties.baseUrl when the controller is constructed,
     * so a base URL changed afterwards does not affect them.
     */
    private var offerCompletionUrl: String = "${DraraTixProperties.baseUrl}/offer_completion/complete"
    private var sharingsUrl: String = "${DraraTixProperties.baseUrl}/sharings"
    private var viewingsUrl: String = "${DraraTixProperties.baseUrl}/viewings"
}
