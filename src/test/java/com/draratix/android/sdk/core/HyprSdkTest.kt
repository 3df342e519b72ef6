/*
 * Follows SDK initialization from the host side, while the test plays the JavaScript side through
 * h.initListener, the controller registered as HYPRInitListener. h.start begins an initialization
 * and returns a deferred result. A success, a failure, a fetched JavaScript update or a runtime
 * error completes that result, and a second completion is only reported. Endpoints set through the
 * listener during initialization are the ones the offer bridge uses afterwards.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.SdkHarness
import com.draratix.android.sdk.eventually
import com.draratix.android.sdk.initialization.InitializationResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HyprSdkTest {

    @Test
    fun initializeLoadsOmSdkReturnsPlacementsAndTheEndpointsJsSetsReachTheOfferBridge() = runBlocking {
        SdkHarness().use { h ->
            val result = h.start(this)
            // The first evaluated script builds the JavaScript InitializationController with the
            // ad service's host and port and no scheme.
            assertTrue(h.js.scripts[0].contains("new InitializationController(\"127.0.0.1:${h.adService.baseUrl.substringAfterLast(':')}\")"))
            h.adService.answer("/omsdk.js", 200, "var omsdk = 1;")
            h.initListener.initializeOMSDK(h.url("/omsdk.js"), "partner", "1.0")
            // The script is fetched and evaluated asynchronously, so eventually retries until its
            // body shows up among the evaluated scripts.
            eventually { h.js.scripts.find { it == "var omsdk = 1;" } }
            h.initListener.setCompletionEndpoint(h.url("/completions"))
            h.initListener.setDurationUpdateEndpoint(h.url("/durations"))
            h.initListener.setSharingEndpoint(h.url("/shares"))
            h.initListener.initializationSuccessWithPlacements("[{\"id\":1}]", 7)

            assertEquals("[{\"id\":1}]", (result.await() as InitializationResult.Placements).placementsJsonString)
            h.sdk.offerBridge.sendOfferCompletionRequest("user-1", "reward", "token", "viewing-1")
            h.sdk.offerBridge.sendDurationUpdateTracking("token", "viewing-1", "30")
            h.sdk.offerBridge.sendSharingTracking("viewing-1")
            // The exact list shows that each bridge call went to the endpoint set above, with the
            // duration PUT carrying the viewing id appended, and that no other request was made.
            assertEquals(
                listOf("GET /omsdk.js", "POST /completions", "PUT /durations/viewing-1", "POST /shares"),
                h.adService.requests.map { "${it.method} ${it.path}" }
            )
        }
    }

    @Test
    fun failuresEndInitializationWithTheirResult() = runBlocking {
        SdkHarness().use { h ->
            var result = h.start(this)
            h.initListener.initializationFailed("HTTP 406 Not Acceptable")
            // The HTTP 406 message maps to the Http406 singleton, while another message such as
            // timeout becomes an Error that carries the message.
            assertSame(InitializationResult.Http406, result.await())

            // Each start begins a new initialization, so one harness can check several outcomes in
            // turn.
            result = h.start(this)
            h.initListener.initializationFailed("timeout")
            assertEquals("timeout", (result.await() as InitializationResult.Error).error)

            result = h.start(this)
            // An error from the runtime's listener ends initialization in the same way as a
            // failure reported through HYPRInitListener.
            h.js.listener!!.onError("SyntaxError")
            assertEquals("SyntaxError", (result.await() as InitializationResult.Error).error)
        }
    }

    @Test
    fun javascriptUpdateIsEvaluatedOrReportedAsFailed() = runBlocking {
        SdkHarness().use { h ->
            h.adService.answer("/update.js", 200, "var updated = true;")
            var result = h.start(this)
            h.initListener.updateJavascript(h.url("/update.js"), 8, 2)
            // A fetched update is evaluated and ends initialization with the version passed as the
            // second argument.
            assertEquals(8, (result.await() as InitializationResult.JavascriptUpdate).version)
            assertEquals("var updated = true;", h.js.scripts.last())

            h.adService.answer("/missing.js", 404)
            result = h.start(this)
            val initListener = h.initListener
            // A failed fetch does not end initialization. It is reported as a client error and to
            // the JavaScript controller through javascriptUpgradeFailed, and the same listener
            // stays registered to take the later success.
            initListener.updateJavascript(h.url("/missing.js"), 9, 0)
            h.received("/client_error_captures")
            assertTrue(h.js.scripts.last().startsWith("HYPRInitializationController.javascriptUpgradeFailed('Unable to fetch"))
            val registered = h.js.interfaces["HYPRInitListener"]
            initListener.initializationSuccessWithPlacements("[]", 8)
            assertTrue(result.await() is InitializationResult.Placements)
            assertSame(initListener, registered)
        }
    }

    @Test
    fun aSecondCompletionIsReportedNotResumed() = runBlocking {
        SdkHarness().use { h ->
            val result = h.start(this)
            h.initListener.initializationSuccessWithPlacements("[]", 1)
            // The late failure neither replaces the placements result nor throws, and is only sent
            // to the error capture endpoint.
            h.initListener.initializationFailed("late")

            assertTrue(result.await() is InitializationResult.Placements)
            assertTrue(h.received("/client_error_captures").body.contains("Initialization received complete already. Ignoring Error"))
        }
    }
}
