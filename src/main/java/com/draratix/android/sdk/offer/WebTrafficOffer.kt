package com.draratix.android.sdk.offer

import com.draratix.android.sdk.footer.WebTrafficFooter
import com.draratix.android.sdk.header.WebTrafficHeader

/**
 * A web_traffic offer: the base offer with its screens' settings, header and footer.
 */
class WebTrafficOffer(
    private val baseOffer: Offer,
    val noProscenium: Boolean,
    val noThankYouScreen: Boolean,
    val header: WebTrafficHeader,
    val footer: WebTrafficFooter
) : Offer by baseOffer
