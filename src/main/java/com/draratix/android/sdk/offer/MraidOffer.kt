package com.draratix.android.sdk.offer

/**
 * An mraid offer: the base offer with its page-ready timeout and preload player URL.
 */
class MraidOffer(
    private val baseOffer: Offer,
    val mraidPageReadyTimeout: Int,
    val preloadPlayerUrl: String
) : Offer by baseOffer
