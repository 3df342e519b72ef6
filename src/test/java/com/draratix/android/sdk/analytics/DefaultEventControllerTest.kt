/*
 * Checks the offer bridge of a started SDK against the HTTP requests that SdkHarness's ad service
 * receives: offer completion, duration and sharing calls, and failures reported to
 * /client_error_captures. Each test runs inside withStartedSdk, which starts the SDK with no
 * placements before the body runs.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.SdkHarness
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultEventControllerTest {
    private val completionPath = "/offer_completion/complete"

    /**
     * Runs the body in runBlocking so that suspend bridge calls can be made directly, and use
     * closes the harness even when an assertion fails.
     */
    private fun withStartedSdk(test: suspend (SdkHarness) -> Unit) = runBlocking {
        SdkHarness().use { h ->
            h.startWithNoPlacements(this)
            test(h)
        }
    }

    @Test
    fun completionResultFollowsTheResponseStatus() = withStartedSdk { h ->
        val bridge = h.sdk.offerBridge
        // With the default answer the call returns the shared Empty result.
        assertSame(JsCallResult.Empty.INSTANCE, bridge.sendOfferCompletionRequest("user-1", "reward", "token", "viewing-1"))
        val completion = JSONObject(h.received(completionPath).body)
        // The second argument goes to reward_token and the last one to viewing_id.
        assertEquals("reward", completion.getString("reward_token"))
        assertEquals("viewing-1", completion.getString("viewing_id"))

        // A 202 still yields Empty for the caller, but the status is also reported as a client
        // error.
        h.adService.answer(completionPath, 202)
        assertSame(JsCallResult.Empty.INSTANCE, bridge.sendOfferCompletionRequest("user-1", "reward", "token", "viewing-1"))
        assertTrue(h.received("/client_error_captures").body.contains("202 response from offer completion request."))

        // Only this failing status turns into an Error, and the Error carries 500 as its code.
        h.adService.answer(completionPath, 500)
        val error = bridge.sendOfferCompletionRequest("user-1", "reward", "token", "viewing-1") as JsCallResult.Error
        assertEquals(500, error.code)
        assertTrue(error.message.startsWith("Failed to make http request."))
    }

    @Test
    fun anInvalidEndpointIsReportedAndTheOldOneKept() = withStartedSdk { h ->
        h.sdk.offerBridge.setCompletionEndpoint("javascript:alert(1)")
        // The javascript: scheme is rejected as an invalid endpoint and reported with the text it
        // was given.
        assertTrue(h.received("/client_error_captures").body.contains("Invalid Endpoint: javascript:alert(1)"))

        // The request still arrives on completionPath, which shows the previous endpoint was kept.
        h.sdk.offerBridge.sendOfferCompletionRequest("user-1", "reward", "token", "viewing-1")
        h.received(completionPath)
    }

    @Test
    fun durationAndSharingRequestsCarryTheirBodies() = withStartedSdk { h ->
        val bridge = h.sdk.offerBridge
        bridge.sendDurationUpdateTracking("token-1", "viewing-1", "45")
        // The viewing id is appended to the path, and the duration stays the string 45 in the body
        // rather than becoming a number.
        val duration = h.received("/viewings/viewing-1")
        assertEquals("PUT", duration.method)
        assertEquals(
            JSONObject("""{"duration":"45","distributorid":"distributor-1","uid":"user-1","token":"token-1"}""").toString(),
            JSONObject(duration.body).toString()
        )

        bridge.sendSharingTracking("viewing-1")
        // A null viewing id leaves the viewing_id key out of the body instead of sending a null
        // value.
        bridge.sendSharingTracking(null)
        val sharings = h.adService.requests.filter { it.path == "/sharings" }.map { JSONObject(it.body) }
        assertEquals("viewing-1", sharings[0].getString("viewing_id"))
        assertFalse(sharings[1].has("viewing_id"))
        assertEquals("cta", sharings[1].getString("sharing_category"))
    }
}
