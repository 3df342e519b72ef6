package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.SdkHarness
import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.offer.AssetCache
import com.draratix.android.sdk.parameters.PreloadedVastData
import com.draratix.android.sdk.parameters.QueryParameters
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.preload.PreloadManager
import com.draratix.android.sdk.utility.ConnectionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.JsRuntimeStandIn

@RunWith(RobolectricTestRunner::class)
class ParameterControllerImplTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun controller(js: JsRuntimeStandIn, vastData: PreloadedVastData) = ParameterControllerImpl(
        context, js, QueryParameters(), vastData, QueryParameters(), vastData,
        PowerSaveModeListener(context), ConnectionInfo(context), CoroutineScope(Dispatchers.Unconfined)
    )

    @Test
    fun jsCallbacksGetTheirParameters() = runBlocking {
        SdkHarness().use { h ->
            val result = h.start(this)
            val params = h.js.interfaces.getValue("HYPRRequestParamListener") as ParameterControllerImpl
            h.initListener.initializationSuccessWithPlacements("[]", 1)
            result.await()

            params.getErrorParams("it's\u2028broken", "onError")
            assertTrue(h.js.scripts.last().startsWith("onError(\"it's\\u2028broken\", {\"distributor_id\":\"distributor-1\""))
            params.getInventoryCheckParams("onInventory", "{placement: 1}")
            assertTrue(h.js.scripts.last().matches(Regex("""onInventory\(\{.*"uid":"user-1".*\}, \{placement: 1\}\)""")))
            params.getCacheParams("ctx", null, "onCache")
            assertEquals("onCache(\"ctx\", {})", h.js.scripts.last())
        }
    }

    @Test
    fun vastParametersHoldThePreloadedAdsOfTheAdId() = runBlocking {
        val preloads = PreloadManager()
        val vastData = object : PreloadedVastData {
            override fun getPreloadManager() = preloads
        }
        preloads.getPreloadParameterSources()["ad-1"] = AssetCache("https://cdn.test/ad-1.mp4").apply {
            assetLength = 2048
            cacheComplete = true
        }
        val js = JsRuntimeStandIn()
        val params = controller(js, vastData)

        val expected = """{"preloaded_ads":[{"asset_complete":true,"asset_size":2048,"asset_caching_failures":0}]}"""
        assertEquals(expected, params.getVastParams("ad-1").toString())
        assertEquals("{}", params.getVastParams("ad-2").toString())
        assertEquals(expected, params.getVastParams(null).toString())
        params.getCacheParams("ctx", "ad-1", "onCache")
        assertEquals("onCache(\"ctx\", $expected)", js.scripts.last())
    }

    @Test
    fun mediationAndUnityParamsAreEmptyUntilSet() = runBlocking {
        val params = controller(JsRuntimeStandIn(), object : PreloadedVastData {
            override fun getPreloadManager() = PreloadManager()
        })
        val info = HyprSdk.sdkState.mediationInfo
        assertEquals("{}", params.getMediationParams())
        assertEquals("{}", params.getUnityParams())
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

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun frameSizeIsInDp() = runBlocking {
        SdkHarness().use { h ->
            h.start(this)
            val params = h.js.interfaces.getValue("HYPRRequestParamListener") as ParameterControllerImpl
            h.initListener.initializationSuccessWithPlacements("[]", 1)
            assertEquals(JSONObject("""{"width":360,"height":640}""").toString(), params.getMaxFrameSize())
        }
    }
}
