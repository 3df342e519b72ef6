/*
 * Exposes device, ad-cache and mediation parameters to JavaScript by registering itself with the
 * JS engine under the name "HYPRRequestParamListener". Some methods return a value directly as a
 * JSON string. Others launch a coroutine, build a JSON object from the injected providers, and
 * then call back into the engine by evaluating "callback(...)" with the result. Each callback
 * method merges base, VAST and MRAID parameter sets in a fixed order before the JavaScript call.
 */
package com.draratix.android.sdk.analytics

import android.content.Context
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.HyprSdk
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.parameters.ParameterProvider
import com.draratix.android.sdk.parameters.PreloadedVastData
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.JsonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Collects parameter data to be passed on to the Javascript.
 */
internal class ParameterControllerImpl(
    private val context: Context,
    private val jsEngine: JsEngine,
    private val baseParameters: ParameterProvider,
    private val vastParameters: ParameterProvider,
    private val preloadedMraidParameters: ParameterProvider,
    private val preloadedVastCache: PreloadedVastData,
    private val powerSaveModeListener: PowerSaveModeListener,
    private val connectionInfo: ConnectionInfo,
    scope: CoroutineScope
) : PresentationMarker, CoroutineScope {
    /**
     * Adding to the parent scope's context keeps its Job, so coroutines started by the callback
     * methods are children of that scope and are cancelled with it.
     */
    override val coroutineContext: CoroutineContext =
        scope.coroutineContext + CoroutineName("ParameterControllerImpl")

    init {
        // Registration happens during construction, so scripts can call these methods as soon as
        // the object exists.
        jsEngine.addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    @RetainMethodSignature
    suspend fun getMraidSupportsString(): String {
        return "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}"
    }

    @RetainMethodSignature
    suspend fun getVastParams(vastUrl: String?) = if (vastUrl.isNullOrEmpty()) {
        vastParameters.getParameters()
    } else preloadedVastCache.getParametersForAdId(vastUrl)

    @RetainMethodSignature
    suspend fun getMraidParams() = preloadedMraidParameters.getParameters()

    @RetainMethodSignature
    fun getIsLowPowerEnabled() = powerSaveModeListener.isEnabled()

    @RetainMethodSignature
    suspend fun getMaxFrameSize(): String {
        val displayMetrics = context.resources.displayMetrics

        // Pixel sizes are converted to density-independent units, so the same physical screen
        // reports the same frame regardless of pixel density.
        val frameWidth = DisplayUtils.pixelsToDp(displayMetrics.widthPixels, context)
        val frameHeight = DisplayUtils.pixelsToDp(displayMetrics.heightPixels, context)
        return with(JSONObject()) {
            put("width", frameWidth)
            put("height", frameHeight)
            toString()
        }
    }

    @RetainMethodSignature
    suspend fun getScreenSize(): String {
        // Reports the same width and height as the maximum frame size.
        return getMaxFrameSize()
    }

    @RetainMethodSignature
    fun getCacheParams(context: String, vastUrl: String?, callback: String) {
        // Returns to the caller at once; the result reaches scripts only through the evaluated
        // callback.
        launch {
            val merged = JSONObject()
            val vastParams = getVastParams(vastUrl)
            val mraidParams = getMraidParams()
            // VAST parameters are merged before MRAID parameters into a fresh object, so neither
            // provider's object is changed by this merge.
            JsonUtils.merge(merged, vastParams)
            JsonUtils.merge(merged, mraidParams)

            println(vastParams.toString())
            println(mraidParams.toString())

            jsEngine.evaluate(
                "$callback(${toJsStringLiteral(context)}, ${merged})"
            )
        }
    }

    @RetainMethodSignature
    fun getErrorParams(errorAsString: String, callback: String) {
        launch {
            jsEngine.evaluate(
                "$callback(${toJsStringLiteral(errorAsString)}, ${baseParameters.getParameters()})"
            )
        }
    }

    private fun toJsStringLiteral(value: String): String =
        JSONObject.quote(value)
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")

    @RetainMethodSignature
    fun getConnectionType() = connectionInfo.getConnectionType()

    @RetainMethodSignature
    fun getInventoryCheckParams(callback: String, info: String) {
        launch {
            // The base parameter object is the merge target here, so VAST and MRAID values are
            // added onto it.
            val params = baseParameters.getParameters()
            JsonUtils.merge(params, getVastParams(null))
            JsonUtils.merge(params, getMraidParams())

            // The parameter object comes first and info second, with info inserted unquoted.
            val evalStr = "$callback(${params}, $info)"
            println(evalStr)
            jsEngine.evaluate(evalStr)
        }
    }

    @RetainMethodSignature
    suspend fun getTrackingParams(): String {
        return baseParameters.getParameters().toString()
    }

    @RetainMethodSignature
    suspend fun getMediationParams(): String {
        val parameters = JSONObject()

        val info = HyprSdk.sdkState.mediationInfo
        // When all three fields are null, this returns "{}". Otherwise only the fields that are
        // set appear; for example, a name of X alone gives {"mediator":{"name":"X"}}.
        if (info.name == null && info.sdkVersion == null && info.adapterVersion == null) {
            // no mediation info set: pass an empty object
            return parameters.toString()
        }

        val mediator = JSONObject()
        info.name?.let { mediator.put("name", it) }
        info.sdkVersion?.let { mediator.put("sdk_version", it) }
        info.adapterVersion?.let { mediator.put("adapter_version", it) }

        parameters.put("mediator", mediator)

        return parameters.toString()
    }

    @RetainMethodSignature
    suspend fun getUnityParams(): String {
        val parameters = JSONObject()

        // This returns "{}" when no Unity version is set.
        HyprSdk.sdkState.mediationInfo.unityVersion?.let {
            parameters.put("unity_version", it)
        }

        return parameters.toString()
    }

    @RetainMethodSignature
    suspend fun getBannerParams(bannerInfo: String): String {
        // The base parameters are extended with the power-save state and the connection type
        // before serialization.
        return baseParameters.getParameters().apply {
            put("low_power_enabled", getIsLowPowerEnabled())
            put("connection_type", getConnectionType())
        }.toString()
    }

    @RetainMethodSignature
    suspend fun getCatalogFrameParams(catalogId: String): String {
        return baseParameters.getParameters().toString()
    }
}
