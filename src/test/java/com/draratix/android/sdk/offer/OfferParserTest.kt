/*
 * Checks Offer.OfferParser, which picks the offer class from the type field, fills missing fields
 * with defaults and reports problems to the ClientErrorReporter it is given. The reporter here
 * appends each error type and message to reports. A missing id makes the whole parse a Failure,
 * while a bad optional value is replaced or dropped.
 */
package com.draratix.android.sdk.offer

import com.draratix.android.sdk.analytics.ClientErrorReporter
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * Casts to Success, so a Failure throws ClassCastException and fails the test.
     */
    private fun parsed(json: String) = (parse(json) as Result.Success<Offer>).value

    @Test
    fun webTrafficFooterCarriesTheHeaderTitle() {
        val offer = parsed(
            """{"id":"o1","type":"web_traffic","skip_proscenium":true,
               "web_traffic_header":{"title":"Shop now"},"footer":{"display":true}}"""
        ) as WebTrafficOffer

        assertEquals("o1", offer.id)
        assertTrue(offer.noProscenium)
        // The footer's title comes from web_traffic_header, not from the footer object.
        assertEquals("Shop now", offer.footer.title)
    }

    @Test
    fun plainOfferGetsTheDefaults() {
        val offer = parsed("""{"id":"o2","type":"video","allowed_orientation":"Portrait","catalog_frame_url":"not a url"}""")

        assertTrue(offer is OfferModel)
        // An invalid catalog_frame_url is replaced by the player path on
        // DraraTixProperties.baseUrl and reported as an invalid endpoint.
        assertEquals(DraraTixProperties.baseUrl + "/embedded_offers/player", offer.catalogFrameUrl)
        assertEquals(listOf(DraraTixErrorType.HYPRErrorInvalidEndpoint to "Invalid Endpoint: not a url"), reports)
        assertEquals(8, offer.offerInitiationTimeout)
        assertEquals(1200, offer.webviewTimeout)
        // Portrait with a capital P gives ANY here, while lowercase landscape in the next test
        // gives LANDSCAPE.
        assertEquals(Orientation.ANY, offer.allowedOrientation)
        assertFalse(offer.isShowCloseButton)
        assertNull(offer.cancellationDialog)
    }

    @Test
    fun mraidOfferTimeoutAndPlayerUrlDefault() {
        val offer = parsed("""{"id":"o3","type":"mraid","offer_initiation_timeout_in_seconds":5,"allowed_orientation":"landscape"}""")
            as MraidOffer

        // For mraid offers, the initiation timeout field sets mraidPageReadyTimeout.
        assertEquals(5, offer.mraidPageReadyTimeout)
        assertEquals("about:blank", offer.preloadPlayerUrl)
        assertEquals(Orientation.LANDSCAPE, offer.allowedOrientation)
    }

    @Test
    fun cancellationDialogNeedsAllItsFields() {
        val dialog = parsed(
            """{"id":"o4","type":"video","cancellation_dialog":{"message":"Leave?","exit":"Yes","continue":"No"}}"""
        ).cancellationDialog
        assertEquals("Leave?", dialog.message)
        assertEquals("No", dialog.continueLabel)

        // A dialog that lacks continue, or is given as a string rather than an object, becomes
        // null instead of failing the offer.
        assertNull(parsed("""{"id":"o5","type":"video","cancellation_dialog":{"message":"Leave?","exit":"Yes"}}""").cancellationDialog)
        assertNull(parsed("""{"id":"o6","type":"video","cancellation_dialog":"{broken"}""").cancellationDialog)
    }

    @Test
    fun aMissingIdFailsAndIsReported() {
        assertTrue(parse("""{"type":"video"}""") is Result.Failure)
        // single fails unless exactly one error was reported.
        assertEquals(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, reports.single().first)
    }

    @Test
    fun parsersKeepEveryGivenValue() {
        val offer = parsed("""{"id":"o7","type":"video","title":"Free coins","description":"Watch to earn"}""") as OfferModel
        assertEquals("Free coins", offer.title)
        assertEquals("Watch to earn", offer.description)

        val rule = (CalendarRepeatRule.PARSER.parse("""{"frequency":"monthly","exceptionDates":"2026-05-08","weeksInMonth":[1,3]}""")
            as Result.Success<CalendarRepeatRule>).value
        // The repeat rule keeps exceptionDates as the raw string and weeksInMonth as Short values.
        assertEquals("2026-05-08", rule.exceptionDates)
        assertEquals(listOf<Short>(1, 3), rule.weeksInMonth.toList())
    }
}
