/*
 * Offer progress states, where value holds each state's string form.
 */
package com.draratix.android.sdk.analytics;

public enum OfferStatus {
    COMPLETED("COMPLETED"),
    PAYOUT_COMPLETE("PAYOUT_COMPLETE"),
    BACKGROUNDED("BACKGROUNDED"),
    /**
     * The value has an underscore that the constant name lacks.
     */
    INPROGRESS("IN_PROGRESS");

    public final String value;

    OfferStatus(String value) {
        this.value = value;
    }
}
