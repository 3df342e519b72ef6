/*
 * Tests the object the SDK registers under HYPRRequestParamListener. It answers JavaScript
 * requests for parameters either by evaluating a callback script in the runtime or by returning
 * JSON. It reads state that outlives a test: the preload sources of the VAST preload manager and
 * the mediation info in HyprSdk.sdkState.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.SdkHarness
import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.offer.AssetCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ParameterControllerImplTest {
    /**
     * Starts the SDK with no placements and returns the registered HYPRRequestParamListener.
     */
    private suspend fun SdkHarness.startedParams(scope: CoroutineScope): ParameterControllerImpl {
        startWithNoPlacements(scope)
        // getValue throws if nothing is registered under that name, so startWithNoPlacements must
        // have run first.
        return js.interfaces.getValue("HYPRRequestParamListener") as ParameterControllerImpl
    }

    @Test
    fun jsCallbacksGetTheirParameters() = runBlocking {
        SdkHarness().use { h ->
            val params = h.startedParams(this)

            params.getErrorParams("it's\u2028broken", "onError")
            // The line separator character in the message is written as a backslash-u escape so
            // that it cannot break the JavaScript string literal, while the apostrophe stays as it
            // is inside the double quotes.
            assertTrue(h.js.scripts.last().startsWith("onError(\"it's\\u2028broken\", {\"distributor_id\":\"distributor-1\""))
            params.getInventoryCheckParams("onInventory", "{placement: 1}")
            // The inventory argument is passed through as given, unquoted, after the parameters
            // object.
            assertTrue(h.js.scripts.last().matches(Regex("""onInventory\(\{.*"uid":"user-1".*\}, \{placement: 1\}\)""")))
            params.getCacheParams("ctx", null, "onCache")
            // With no ad id and no preload source, the cache parameters are an empty object.
            assertEquals("onCache(\"ctx\", {})", h.js.scripts.last())
        }
    }

    @Test
    fun vastParametersHoldThePreloadedAdsOfTheAdId() = runBlocking {
        SdkHarness().use { h ->
            val params = h.startedParams(this)
            // getVastParams reads back the source registered under ad-1 in the manager's map.
            h.sdk.vastPreloadManager.getPreloadParameterSources()["ad-1"] = AssetCache("https://cdn.test/ad-1.mp4").apply {
                assetLength = 2048
                cacheComplete = true
            }

            val expected = """{"preloaded_ads":[{"asset_complete":true,"asset_size":2048,"asset_caching_failures":0}]}"""
            assertEquals(expected, params.getVastParams("ad-1").toString())
            // An unknown ad id gives an empty object, while a null id, with only ad-1 registered,
            // gives ad-1's entry.
            assertEquals("{}", params.getVastParams("ad-2").toString())
            assertEquals(expected, params.getVastParams(null).toString())
            params.getCacheParams("ctx", "ad-1", "onCache")
            assertEquals("onCache(\"ctx\", $expected)", h.js.scripts.last())
        }
    }

    @Test
    fun mediationAndUnityParamsAreEmptyUntilSet() = runBlocking {
        SdkHarness().use { h ->
            val params = h.startedParams(this)
            val info = HyprSdk.sdkState.mediationInfo
            assertEquals("{}", params.getMediationParams())
            assertEquals("{}", params.getUnityParams())
            // HyprSdk.sdkState outlives this test, so the finally block clears the three values
            // even when an assertion fails.
            try {
                info.name = "mediator"
                info.adapterVersion = "2.1"
                info.unityVersion = "2022.3"
                assertEquals("""{"mediator":{"name":"mediator","adapter_version":"2.1"}}""", params.getMediationParams())
                assertEquals("""{"unity_version":"2022.3"}""", params.getUnityParams())
            } finally {
                info.name = null
                info.adapterVersion = null
                info.unityVersion = null
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun frameSizeIsInDp() = runBlocking {
        SdkHarness().use { h ->
            val params = h.startedParams(this)
            // xxhdpi is a density of 3, so the 1080 by 1920 pixel screen these qualifiers give is
            // reported as 360 by 640.
            assertEquals(JSONObject("""{"width":360,"height":640}""").toString(), params.getMaxFrameSize())
        }
    }
}
