package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.core.js.JsEngine;
import com.draratix.android.sdk.network.NetworkController;
import com.draratix.android.sdk.parameters.ParameterProvider;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.PermissionsUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Sends client error reports in its own coroutine scope. It registers itself with the JavaScript
 * engine at construction, so sendClientErrorCapture and setErrorConfiguration can be called from
 * there.
 */
public final class ClientErrorController implements ClientErrorReporter, CoroutineScope {
    /**
     * Mutable: setErrorConfiguration replaces it only with an endpoint that passes
     * PermissionsUtil.isValidEndpoint.
     */
    public String errorEndpoint;
    public int reportingSeverity;
    public final ParameterProvider queryParams;
    public final NetworkController networkController;
    public final ThreadAssert threadAssert;
    public final CoroutineScope scope;

    /**
     * An entry point
     * @param draraTixErrorType this type defines the category of error that needs to be reported back
     * @param errorMessage the error message that will be sent to the server
     * @param errorSeverity the severity of the error
     */
    @Override
    public void reportError(DraraTixErrorType draraTixErrorType, String errorMessage, int errorSeverity) {
        // The enum constant name is sent as the error type, so renaming a DraraTixErrorType constant
        // changes the reported value.
        String errorType = draraTixErrorType.name();
        // Fire-and-forget: the send runs in this controller's scope and reportError returns at
        // once.
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (s, c) -> new ClientErrorSender(errorType, errorMessage, errorSeverity, this).send(c));
    }

    /**
     * Reports an error received through the HYPRErrorController interface.
     */
    @RetainMethodSignature
    public Object sendClientErrorCapture(String type, String errorType, String errorMessage, int errorSeverity,
        Continuation<? super Unit> continuation) {
        // Launched rather than awaited, so the JavaScript caller resumes before the report is
        // sent.
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (s, c) -> new ClientErrorSender(errorType, errorMessage, errorSeverity, this).send(c));
        return Unit.INSTANCE;
    }

    public ClientErrorController(
        String errorReportingEndpoint,
        int reportingSeverity,
        ParameterProvider queryParams,
        JsEngine jsEngine,
        NetworkController networkController,
        ThreadAssert threadAssert,
        CoroutineScope scope) {
        this.errorEndpoint = errorReportingEndpoint;
        this.reportingSeverity = reportingSeverity;
        this.queryParams = queryParams;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
        // The name only labels this controller's coroutines. The scope keeps the caller's Job, so
        // cancelling that scope also cancels pending reports.
        this.scope = CoroutineScopeKt.plus(scope, new CoroutineName("ClientErrorController"));
        jsEngine.addJavascriptInterface(this, "HYPRErrorController");
    }

    /**
     * Uses the default endpoint and reporting severity for the bits set in defaultsMask.
     */
    public ClientErrorController(
        String errorReportingEndpoint,
        int reportingSeverity,
        ParameterProvider queryParams,
        JsEngine jsEngine,
        NetworkController networkController,
        ThreadAssert threadAssert,
        CoroutineScope scope,
        int defaultsMask) {
        // Bit 1 selects the base URL plus "/client_error_captures" as the endpoint, and bit 2
        // selects a reporting severity of 3. For example, mask 3 replaces both arguments and mask 0
        // keeps both.
        this((defaultsMask & 1) != 0 ? DraraTixProperties.INSTANCE.getBaseUrl() + "/client_error_captures"
                : errorReportingEndpoint,
            (defaultsMask & 2) != 0 ? 3 : reportingSeverity,
            queryParams, jsEngine, networkController, threadAssert, scope);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    /**
     * Sets the reporting severity and the error endpoint. An invalid endpoint is reported instead of being set.
     * @param baseUrl The endpoint URL
     * @param reportingSeverity The lowest severity that is posted
     */
    @RetainMethodSignature
    public Object setErrorConfiguration(String baseUrl, int reportingSeverity, Continuation<? super Unit> continuation) {
        // The severity is applied even when the endpoint below is rejected.
        this.reportingSeverity = reportingSeverity;
        if (PermissionsUtil.isValidEndpoint(baseUrl)) {
            errorEndpoint = baseUrl;
        } else {
            // A rejected endpoint leaves the previous one in place, and the report at severity 4
            // goes through that previous endpoint.
            reportError(DraraTixErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: " + baseUrl, 4);
        }
        return Unit.INSTANCE;
    }
}
