/*
 * Parses one VAST ad from JSON with VastAd.parse and checks how it groups tracking URLs. It then
 * sends those URLs with VastTracking through HttpNetworkController to a local server. The ad holds
 * two progress offsets, blank URLs, an ftp impression and two verification vendors, so both the
 * grouping and the URL filtering show.
 */
package com.draratix.android.sdk.vast

import com.draratix.android.sdk.network.HttpNetworkController
import com.draratix.android.sdk.vast2.VastTracking
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AdServiceStandIn

@RunWith(RobolectricTestRunner::class)
class VastAdTest {

    /**
     * base prefixes every tracker URL so that the same ad can point at the local server; Duration
     * and skipoffset are milliseconds.
     */
    private fun vastAd(base: String, skipOffset: Long = 5000) = VastAd.parse(
        JSONObject(
            """{"Ad":{
              "Impressions":[{"value":"$base/imp1"},{"value":"ftp://tracker.test/imp"},{"value":"$base/imp2"}],
              "Linear":{"Duration":30000,"skipoffset":$skipOffset,
                "MediaFile":{"value":"$base/video.mp4","type":"video/mp4","width":640,"height":360},
                "Trackings":[{"value":"$base/p1","event":"progress","offset":1500},
                             {"value":"$base/p2","event":"progress","offset":1999},
                             {"value":"$base/start","event":"start"},{"value":" ","event":"start"},
                             {"value":"$base/close","event":"close"},{"value":"$base/closeLinear","event":"closeLinear"}],
                "VideoClicks":[{"name":"ClickThrough","value":" "},{"name":"ClickThrough","value":"$base/landing"},
                               {"name":"ClickTracking","value":"$base/click"}]},
              "ViewableImpression":[{"name":"Viewable","value":"$base/v1"},{"name":"Viewable","value":"$base/v2"}],
              "AdVerifications":[{"vendor":"a","JavaScriptResources":[{"value":"$base/omid.js","apiFramework":"omid","browserOptional":true}],
                                  "VerificationParameters":{"value":"k=v"}},
                                 {"vendor":"b","JavaScriptResources":[{"value":"$base/other.js","apiFramework":"other","browserOptional":true}]}]
            }}"""
        )
    )

    @Test
    fun parseGroupsTheTrackings() {
        val ad = vastAd("https://t.test")

        // Offsets of 1500 and 1999 ms both map to second 1, so the second is truncated, not
        // rounded.
        assertEquals(mapOf(1L to listOf("https://t.test/p1", "https://t.test/p2")), ad.getProgressTrackingsBySecond())
        // Blank values are dropped: the second start tracking here, and the first ClickThrough, so
        // the landing URL comes from the second one.
        assertEquals(listOf("https://t.test/start"), ad.getTrackingsByEvent()["start"])
        assertEquals(listOf("https://t.test/v1", "https://t.test/v2"), ad.groupViewableImpressionsByName()["Viewable"])
        assertEquals("https://t.test/landing", ad.getClickThroughUrl())
        assertEquals(listOf("https://t.test/click"), ad.getClickTrackingUrls())
        // Only the verification whose script has apiFramework omid is returned.
        assertEquals(listOf("a"), ad.getOmidVerifications().map { it.vendor })
        assertEquals("k=v", ad.adVerifications[0].params)
        assertEquals(640L, ad.linear.mediaFile.width)
        assertTrue(ad.isSkippable())
        // With a 30000 ms duration, an offset of 5000 is skippable, while offsets of 30000 and 0
        // are not.
        assertFalse(vastAd("https://t.test", skipOffset = 30000).isSkippable())
        assertFalse(vastAd("https://t.test", skipOffset = 0).isSkippable())
    }

    @Test
    fun trackingSendsAllowedUrlsInOrder() = runBlocking {
        AdServiceStandIn().use { server ->
            val tracking = VastTracking(vastAd(server.baseUrl), HttpNetworkController(RuntimeEnvironment.getApplication()))
            tracking.onImpression()
            // Progress second 1 sends both progress URLs, and onClose sends the close and
            // closeLinear trackings. The start trackings are never triggered, so they send
            // nothing.
            tracking.onProgress(1)
            tracking.onClose()

            // The ftp impression is not requested, which leaves the two HTTP impressions in their
            // given order.
            assertEquals(
                listOf("/imp1", "/imp2", "/p1", "/p2", "/close", "/closeLinear"),
                server.requests.map { it.path }
            )
            assertTrue(server.requests.all { it.method == "GET" })
        }
    }
}
