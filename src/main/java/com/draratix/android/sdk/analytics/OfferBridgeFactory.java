/*
 * Builds the OfferBridge implementation: create passes every argument unchanged, in the same
 * order, to a new DefaultEventController and returns it typed as the interface, so callers depend
 * only on OfferBridge. Each call yields a fresh instance, and nothing is cached.
 */
package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.core.js.JsEngine;
import com.draratix.android.sdk.network.NetworkController;
import com.draratix.android.sdk.parameters.ParameterProvider;

public final class OfferBridgeFactory {
    public static final OfferBridge create(
        JsEngine jsEngine,
        String distributorId,
        String userId,
        ParameterProvider baseParameters,
        ClientErrorReporter clientErrorController,
        NetworkController networkController,
        ThreadAssert threadAssert) {
        return new DefaultEventController(
            jsEngine,
            distributorId,
            userId,
            baseParameters,
            clientErrorController,
            networkController,
            threadAssert
        );
    }
}
