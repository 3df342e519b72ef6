package com.draratix.android.sdk

import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationResult
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.RuntimeEnvironment
import standin.AdServiceStandIn
import standin.JsRuntimeStandIn

/**
 * Starts the SDK as a host does, against the ad-service and JavaScript-runtime stand-ins.
 */
internal class SdkHarness : AutoCloseable {
    val adService = AdServiceStandIn().also { DraraTixProperties.baseUrl = it.baseUrl }
    val js = JsRuntimeStandIn()
    val sdk = HyprSdk.getInstance()
    lateinit var initListener: InitializationController

    fun url(path: String) = adService.baseUrl + path

    /**
     * Starts initialization and waits until the SDK has asked the JavaScript side to initialize.
     */
    suspend fun start(scope: CoroutineScope, ageRestricted: Boolean = false): Deferred<InitializationResult> {
        val scriptsBefore = js.scripts.size
        val result = scope.async {
            sdk.initialize(RuntimeEnvironment.getApplication(), "distributor-1", "user-1", ageRestricted, js)
        }
        eventually { js.scripts.getOrNull(scriptsBefore) }
        initListener = js.interfaces.getValue("HYPRInitListener") as InitializationController
        return result
    }

    /**
     * Starts initialization, lets the JavaScript side answer with no placements and waits for the
     * result.
     */
    suspend fun startWithNoPlacements(scope: CoroutineScope) {
        val result = start(scope)
        initListener.initializationSuccessWithPlacements("[]", 1)
        result.await()
    }

    /**
     * The first request the ad service received at [path], once it has arrived.
     */
    suspend fun received(path: String) = eventually { adService.requests.firstOrNull { it.path == path } }

    override fun close() = adService.close()
}

internal suspend fun <T : Any> eventually(value: () -> T?): T = withTimeout(5_000) {
    var found = value()
    while (found == null) {
        delay(10)
        found = value()
    }
    found
}
