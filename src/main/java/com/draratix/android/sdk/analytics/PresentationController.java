package com.draratix.android.sdk.analytics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reports presentation events, statuses and messages.
 */
public interface PresentationController {

    /**
     * Reports the progress of the offer's presentation.
     *
     * @param presentationEvent [PresentationEvent]
     */
    Object updateAdClosedAction(PresentationEvent presentationEvent, Continuation<? super Unit> continuation);

    /**
     * Reports the status of the offer.
     *
     * @param status [OfferStatus]
     */
    Object updateAdProgressState(OfferStatus status, Continuation<? super Unit> continuation);

    /**
     * Reports a message.
     *
     * @param data A message String
     */
    Object startAdProgressTracking(String data, Continuation<? super Unit> continuation);
}
