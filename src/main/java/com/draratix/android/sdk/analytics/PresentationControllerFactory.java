/*
 * Creates a PresentationController as a new DefaultAdProgressTracking from the engine,
 * distributor, user and offer type, adding the fixed name "HYPRPresentationController" as its last
 * argument.
 */
package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.core.js.JsEngine;

public final class PresentationControllerFactory {
    public static final PresentationController create(
        JsEngine jsEngine,
        String distributorID,
        String userID,
        String offerType) {

        return new DefaultAdProgressTracking(
            jsEngine,
            distributorID,
            userID,
            offerType,
            "HYPRPresentationController"
        );
    }
}
