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

    Object sendWebTrafficVisitEvent(String eventName, String payload, Continuation<? super Unit> continuation);

    Object setSharingEndpoint(String sharingServiceUrl, Continuation<? super Unit> continuation);

    Object sendWebTrafficTimeSpent(String payloadName, JSONObject payload, Continuation<? super Unit> continuation);

    Object setCompletionEndpoint(String completionUrl, Continuation<? super Unit> continuation);

    Object setDurationUpdateEndpoint(String viewingsServiceUrl, Continuation<? super Unit> continuation);

    Object sendPixelTrackingEvents(String pixelTrackingData, Continuation<? super Unit> continuation);

    Object sendSharingTracking(String viewingId, Continuation<? super Unit> continuation);
}
