/*
 * Drives the SDK through SdkHarness against a local ad service and checks which client errors are
 * posted and to which endpoint, through the SDK's reporter and through the controller the
 * JavaScript side calls.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.SdkHarness
import com.draratix.android.sdk.utility.DraraTixErrorType
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientErrorControllerTest {

    @Test
    fun errorsAtOrAboveTheThresholdArePosted() = runBlocking {
        // use closes the ad service even when an assertion fails.
        SdkHarness().use { h ->
            h.startWithNoPlacements(this)
            // The test expects severity 2 to stay below the reporting threshold and severity 3 to
            // be posted.
            h.sdk.clientErrorReporter.reportError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "quiet", 2)
            h.sdk.clientErrorReporter.reportError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "loud", 3)

            val capture = JSONObject(h.received("/client_error_captures").body)
            assertEquals("loud", capture.getString("errorMessage"))
            assertEquals("HYPRErrorTypeSDKInternalError", capture.getString("errorTypeKey"))
            assertEquals("distributor-1", capture.getString("distributor_id"))
            assertTrue(capture.getJSONArray("value").toString().contains("message: loud"))
            // Exactly one received request shows that the severity-2 report, and initialization
            // itself, sent nothing to the service.
            assertEquals(1, h.adService.requests.size)
        }
    }

    @Test
    fun anInvalidEndpointIsReportedThroughTheOldOne() = runBlocking {
        SdkHarness().use { h ->
            h.startWithNoPlacements(this)
            val controller = h.js.interfaces.getValue("HYPRErrorController") as ClientErrorController

            // An invalid URL still applies the new severity of 4, and the error about that URL
            // goes to the endpoint configured before, here the default captures path.
            controller.setErrorConfiguration("not a url", 4)
            assertEquals(4, controller.reportingSeverity)
            assertEquals("Invalid Endpoint: not a url", JSONObject(h.received("/client_error_captures").body).getString("errorMessage"))

            // A valid URL then redirects captures; severity 1 meets the new threshold of 1, so the
            // capture sent from JavaScript is posted to /errors.
            controller.setErrorConfiguration(h.url("/errors"), 1)
            controller.sendClientErrorCapture("capture", "HYPRErrorTypeJSONParsingFailure", "from js", 1)
            assertEquals("from js", JSONObject(h.received("/errors").body).getString("errorMessage"))
        }
    }
}
