/*
 * Shows a host starting the SDK against a local ad service, acting as the JavaScript side to
 * finish initialization, and then sending one offer completion whose request it prints.
 * DraraTixProperties.baseUrl is set before initialize so that the SDK's requests go to that
 * service.
 */
package com.draratix.android.sdk.example

import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationResult
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AdServiceStandIn
import standin.JsRuntimeStandIn

/**
 * The host's part: start the SDK against the ad-service stand-in, play the JavaScript side, then
 * send one offer completion. Run with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() = runBlocking {
        AdServiceStandIn().use { adService ->
            DraraTixProperties.baseUrl = adService.baseUrl
            val js = JsRuntimeStandIn()
            val sdk = HyprSdk.getInstance()
            // initialize suspends until the JavaScript side reports a result, so it runs in async
            // while this coroutine plays that side.
            val result = async {
                sdk.initialize(RuntimeEnvironment.getApplication(), "distributor-1", "user-1", false, js)
            }
            // Polls until the first script is evaluated; getValue below throws unless
            // HYPRInitListener is registered by then.
            while (js.scripts.isEmpty()) delay(10)

            val initListener = js.interfaces.getValue("HYPRInitListener") as InitializationController
            initListener.setCompletionEndpoint("${adService.baseUrl}/completions")
            initListener.initializationSuccessWithPlacements("""[{"id":1,"name":"rewarded"}]""", 7)
            println("placements: " + (result.await() as InitializationResult.Placements).placementsJsonString)

            // The completion goes to the /completions endpoint set above, so it is the last
            // request the service holds.
            sdk.offerBridge.sendOfferCompletionRequest("user-1", "reward-token", "token-1", "viewing-1")
            val received = adService.requests.last()
            println("received: ${received.method} ${received.path} ${received.body}")
        }
    }
}
