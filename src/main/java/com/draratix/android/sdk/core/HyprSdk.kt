package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.analytics.ClientErrorReporter
import com.draratix.android.sdk.analytics.OfferBridge
import com.draratix.android.sdk.analytics.OfferBridgeFactory
import com.draratix.android.sdk.analytics.ParameterControllerImpl
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationDelegator
import com.draratix.android.sdk.initialization.InitializationResult
import com.draratix.android.sdk.network.HttpNetworkController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.parameters.DeviceParameters
import com.draratix.android.sdk.parameters.GaidCoroutine
import com.draratix.android.sdk.parameters.PreloadedVastData
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.preload.PreloadManager
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's entry point for the host app: [initialize] creates the SDK's classes and runs
 * initialization with the JavaScript side.
 */
class HyprSdk private constructor() : InitializationDelegator {

    private var ageRestrictedUser = false

    private lateinit var jsEngine: JsEngine

    private lateinit var networkController: NetworkController

    /**
     * Available once [initialize] has created it.
     */
    lateinit var offerBridge: OfferBridge
        private set

    lateinit var clientErrorReporter: ClientErrorReporter
        private set

    /**
     * The parameter sources of the preloaded VAST and MRAID ads, by ad id.
     */
    lateinit var vastPreloadManager: PreloadManager
        private set

    lateinit var mraidPreloadManager: PreloadManager
        private set

    fun isAgeRestrictedUser() = ageRestrictedUser

    /**
     * Creates the SDK's classes in one scope that outlives this call, fetches the advertising id,
     * then initializes with the JavaScript side. A JavaScript update is fetched and evaluated;
     * when it can't be fetched, the JavaScript side is told and its answer returned.
     */
    suspend fun initialize(
        context: Context,
        distributorId: String,
        userId: String,
        ageRestrictedUser: Boolean,
        jsEngine: JsEngine
    ): InitializationResult {
        this.ageRestrictedUser = ageRestrictedUser
        this.jsEngine = jsEngine
        // What the JavaScript side starts runs on its calling thread until it suspends; the
        // network I/O moves to the IO dispatcher.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        val threadAssert = ThreadAssert()
        networkController = HttpNetworkController(context)
        val connectionInfo = ConnectionInfo(context)
        val deviceParameters = DeviceParameters(context, distributorId, userId, connectionInfo = connectionInfo)
        GaidCoroutine(deviceParameters, context).invokeSuspend()
        clientErrorReporter = ClientErrorController(
            null, 0, deviceParameters, jsEngine, networkController, threadAssert, scope, 3
        )
        offerBridge = OfferBridgeFactory.create(
            jsEngine, distributorId, userId, deviceParameters, clientErrorReporter, networkController, threadAssert
        )
        vastPreloadManager = PreloadManager()
        mraidPreloadManager = PreloadManager()
        val vastData = preloadedData(vastPreloadManager)
        ParameterControllerImpl(
            context, jsEngine, deviceParameters, vastData, preloadedData(mraidPreloadManager), vastData,
            PowerSaveModeListener(context), connectionInfo, scope
        )
        val initializationController = InitializationController(
            jsEngine, deviceParameters, clientErrorReporter, context, scope, threadAssert
        )
        val result = initializationController.initialize(this, deviceParameters)
        if (result !is InitializationResult.JavascriptUpdate) {
            return result
        }
        val failure = loadScript(result.url) ?: return result
        return initializationController.javascriptUpgradeFailed("Unable to fetch the JavaScript update: $failure")
    }

    private fun preloadedData(preloadManager: PreloadManager): PreloadedVastData = object : PreloadedVastData {
        override fun getPreloadManager() = preloadManager
    }

    /**
     * Fetches the script at [url] and evaluates it in the JavaScript runtime. Returns the response
     * when the fetch failed, null once the script ran.
     */
    private suspend fun loadScript(url: String): NetworkResponse<String>? {
        val response = networkController.sendRequest(url)
        if (response is NetworkResponse.NetworkSuccess && response.isSuccess()) {
            jsEngine.evaluate(response.body)
            return null
        }
        return response
    }

    /**
     * Loads the OM SDK's script into the JavaScript runtime.
     */
    override suspend fun initializeOmSdk(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        loadScript(omSdkUrl)?.let {
            DraraTixLog.e("Unable to fetch the OM SDK script for $omPartnerName $omApiVersion: $it")
        }
    }

    override suspend fun setCompletionEndpoint(completionEndpoint: String) =
        offerBridge.setCompletionEndpoint(completionEndpoint)

    override suspend fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) =
        offerBridge.setDurationUpdateEndpoint(durationUpdateEndpoint)

    override suspend fun setSharingEndpoint(sharingEndpoint: String) =
        offerBridge.setSharingEndpoint(sharingEndpoint)

    class MediationInfo {
        var name: String? = null
        var sdkVersion: String? = null
        var adapterVersion: String? = null
        var unityVersion: String? = null
    }

    class SdkState {
        val mediationInfo = MediationInfo()
    }

    companion object {
        private val instance = HyprSdk()

        /**
         * Mediation details the host sets before initializing.
         */
        @JvmField
        val sdkState = SdkState()

        @JvmStatic
        fun getInstance() = instance
    }
}
