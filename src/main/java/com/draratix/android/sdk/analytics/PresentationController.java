package com.draratix.android.sdk.analytics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reports a viewing's start, its progress states and how it was closed.
 */
public interface PresentationController {

    /**
     * Reports how the offer's presentation was closed.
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
     * Starts tracking a viewing.
     *
     * @param viewingId the viewing id
     */
    Object startAdProgressTracking(String viewingId, Continuation<? super Unit> continuation);
}
