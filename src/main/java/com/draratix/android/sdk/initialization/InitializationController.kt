package com.draratix.android.sdk.initialization

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorReporter
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.core.js.JsEngineListener
import com.draratix.android.sdk.parameters.DeviceParameters
import com.draratix.android.sdk.parameters.ParameterProvider
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Controller responsible for handling the HYPRInitializationController API.
 */
internal class InitializationController(
    private val jsEngine: JsEngine,
    private val platformData: DeviceParameters,
    private val errorCaptureController: ClientErrorReporter,
    private val context: Context,
    scope: CoroutineScope,
    private val threadAssert: ThreadAssert
) : JsEngineListener, Initializer, CoroutineScope {

    /**
     * Every launch below runs in this named scope, so its coroutines share the caller's job and
     * dispatcher.
     */
    private val coroutineScope = scope + CoroutineName("InitializationController")

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    init {
        // Registered at construction so JS can call the @RetainMethodSignature methods by name
        // before initialize() runs.
        jsEngine.addJavascriptInterface(this, "HYPRInitListener")
    }

    /**
     * Holds the pending suspended caller. It is non-null only while a result is awaited and is
     * cleared on first completion.
     */
    private var continuation: Continuation<InitializationResult>? = null

    private lateinit var initializationDelegator: InitializationDelegator

    /**
     * Initializes the InitializationController on the front end.
     *
     * @param initializationDelegator delegate for callbacks from [InitializationController]
     * @return the [InitializationResult] returned from the JavaScript side.
     */
    override suspend fun initialize(initializationDelegator: InitializationDelegator, parameterProvider: ParameterProvider) =
        suspendCoroutine<InitializationResult> {
            // The delegator must be set before the script runs, because JS callbacks such as
            // setCompletionEndpoint read it. A callback arriving earlier would throw on the
            // lateinit.
            this.initializationDelegator = initializationDelegator
            continuation = it
            // A malformed base URL throws here, inside the suspend block, so it propagates to the
            // initialize() caller.
            val websiteBaseUrl = URL(DraraTixProperties.baseUrl)
            // A port of -1 means the URL has none. "host:8080" keeps the port, while a portless
            // URL yields just "host".
            val host = if (websiteBaseUrl.port != -1) {
                // Append port number
                "${websiteBaseUrl.host}:${websiteBaseUrl.port}"
            } else {
                websiteBaseUrl.host
            }
            // The engine is prepared with this listener before any script is executed.
            jsEngine.prepare(this@InitializationController)
            // The script runs asynchronously. The caller stays suspended until a JS callback or
            // onError calls completeInitialization.
            launch {
                jsEngine.evaluate(
                    """
          const HYPRInitializationController = new InitializationController("$host");
          HYPRInitializationController.initialize(${parameterProvider.getParameters()});
          """
                )
            }
        }

    /**
     * JavaScript interface method used on successful initialization to return placements
     * to the [InitializationController] JS interface
     *
     * @param placementsJsonString the placements JSON string
     */
    @RetainMethodSignature
    fun initializationSuccessWithPlacements(placementsJsonString: String, mobileJsVersion: Int) {
        // Stored before resuming so the value is already set when the caller continues.
        platformData.mobileJsVersion = mobileJsVersion
        completeInitialization(InitializationResult.Placements(placementsJsonString))
    }

    /**
     * Method used to handle the JS upgrade re-initialization failure case.
     *
     * @param reason - The reason code
     */
    override suspend fun javascriptUpgradeFailed(reason: String) = suspendCoroutine<InitializationResult> {
        DraraTixLog.e(reason)
        // Overwrites any previously held continuation. Only this new one will be resumed by the
        // next completion.
        continuation = it
        // The completion before removed the interface, so JS needs it again to answer.
        jsEngine.addJavascriptInterface(this@InitializationController, "HYPRInitListener")
        errorCaptureController.reportError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, reason, 4)
        // Escape the reason so it stays inside the single-quoted JavaScript string
        val escapedReason = reason.replace("\\", "\\\\").replace("'", "\\'")
        launch {
            jsEngine.evaluate("HYPRInitializationController.javascriptUpgradeFailed('$escapedReason');")
        }
    }

    /**
     * Helper method to complete this initialization operation.
     *
     * @param result the result to return
     */
    private fun completeInitialization(
        result: InitializationResult
    ) {
        // Cleared before resume, so a second completion is reported instead of resuming twice,
        // which would throw.
        val capturedContinuation = continuation
        if (capturedContinuation != null) {
            continuation = null
            capturedContinuation.resume(result)
            // After the result is delivered, JS can no longer reach this object's callbacks.
            jsEngine.removeJavascriptInterface(this@InitializationController)
        } else {
            // Duplicate completions are reported and dropped, never thrown.
            errorCaptureController.reportError(
                DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result.javaClass.simpleName}",
                4
            )
        }
    }

    /**
     * Engine errors end the same pending call as JS-reported failures.
     */
    override fun onError(error: String) {
        completeInitialization(InitializationResult.Error(error))
    }

    /**
     * JavaScript interface method used to report an initialization failure.
     * An error containing "406" completes with [InitializationResult.Http406].
     *
     * @param error the failure description
     */
    @RetainMethodSignature
    fun initializationFailed(error: String) {
        // This is a substring match, so any text containing "406", such as "code 1406", maps to
        // Http406.
        if (error.contains("406")) {
            completeInitialization(InitializationResult.Http406)
        } else {
            completeInitialization(InitializationResult.Error(error))
        }
    }

    /**
     * JavaScript interface method used by the [InitializationController] JS interface to start the
     * OMSDK service
     *
     * @param omSdkUrl - the URL of the OMSDK JS file
     * @param omPartnerName - the OMSDK partner name
     * @param omApiVersion - the compatible OMSDK API Version
     */
    @RetainMethodSignature
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        // Fire-and-forget: the JS callback neither waits for nor sees the delegator's result.
        launch {
            initializationDelegator.initializeOmSdk(omSdkUrl, omPartnerName, omApiVersion)
        }
    }

    /**
     * JavaScript interface method used by the [InitializationController] JS interface to set the
     * completion endpoint.
     *
     * @param completionEndpoint - the url to hit
     */
    @RetainMethodSignature
    fun setCompletionEndpoint(completionEndpoint: String) {
        launch {
            initializationDelegator.setCompletionEndpoint(completionEndpoint)
        }
    }

    /**
     * JavaScript interface method used by the [InitializationController] JS interface to set the
     * duration update endpoint.
     *
     * @param durationUpdateEndpoint - the url to hit
     */
    @RetainMethodSignature
    fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        launch {
            initializationDelegator.setDurationUpdateEndpoint(durationUpdateEndpoint)
        }
    }

    /**
     * JavaScript interface method used by the [InitializationController] JS interface to enable/disable
     * all logs.
     *
     * @param enabled - true to enable all logs
     */
    @RetainMethodSignature
    fun setEnableAllLogs(enabled: Boolean) {
        launch {
            DraraTixLog.setAllLoggingEnabled(context, enabled)
        }
    }

    /**
     * JavaScript interface method used by the [InitializationController] JS interface to set the
     * sharing endpoint.
     *
     * @param sharingEndpoint - the url to hit
     */
    @RetainMethodSignature
    fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            initializationDelegator.setSharingEndpoint(sharingEndpoint)
        }
    }

    /**
     * A JS update request also ends initialization, handing the URL, version and revision to the
     * caller.
     */
    @RetainMethodSignature
    fun updateJavascript(url: String, version: Int, revision: Int) {
        DraraTixLog.d("updateJavascript to version $version")
        completeInitialization(
            InitializationResult.JavascriptUpdate(
                url,
                version,
                revision
            )
        )
    }
}
