package com.draratix.android.sdk.offer

import com.draratix.android.sdk.analytics.ClientErrorReporter
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfferParserTest {
    private val reports = mutableListOf<Pair<DraraTixErrorType, String>>()
    private val reporter = ClientErrorReporter { type, message, _ -> reports += type to message }

    private fun parse(json: String) = Offer.OfferParser.INSTANCE.parse(json, false, reporter)

    @Test
    fun webTrafficFooterCarriesTheHeaderTitle() {
        val result = parse(
            """{"id":"o1","type":"web_traffic","skip_proscenium":true,
               "web_traffic_header":{"title":"Shop now"},"footer":{"display":true}}"""
        )

        val offer = (result as Result.Success<Offer>).value as WebTrafficOffer
        assertEquals("o1", offer.id)
        assertTrue(offer.noProscenium)
        assertEquals("Shop now", offer.footer.title)
    }
}
