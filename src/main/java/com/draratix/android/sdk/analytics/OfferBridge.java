package com.draratix.android.sdk.analytics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

/**
 * Suspend calls for offer handling; each method takes a Continuation. sendOfferCompletionRequest
 * completes with a JsCallResult, either the shared Empty instance or an Error with a code and message.
 */
public interface OfferBridge {
    Object sendOfferCompletionRequest(String uid, String encryptedId, String token, String viewingId,
        Continuation<? super JsCallResult> continuation);

    Object sendDurationUpdateTracking(String offerToken, String updateUrl, String durationSec, Continuation<? super Unit> continuation);

    Object reportOfferEvent(String offerId, String event, Continuation<? super Unit> continuation);

    Object dismissOffer(String offerId, Continuation<? super Unit> continuation);

    Object sendOfferPayload(String offerId, JSONObject payload, Continuation<? super Unit> continuation);

    Object cancelOffer(String offerId, Continuation<? super Unit> continuation);

    Object completeOffer(String offerId, Continuation<? super Unit> continuation);

    Object pauseOffer(String offerId, Continuation<? super Unit> continuation);

    Object sendSharingTracking(String placementName, Continuation<? super Unit> continuation);
}
