/*
 * VastAd holds one parsed VAST ad: its impressions, one Linear creative, viewable impression
 * events and ad verifications. The companion parse builds an instance from a JSONObject whose "Ad"
 * object holds the arrays and nested objects. Each query derives its result from the stored lists
 * on every call without caching. The grouping methods return a new HashMap each time, with each
 * key's URLs kept in input order.
 */
package com.draratix.android.sdk.vast

import com.draratix.android.sdk.utility.JsonUtils
import org.json.JSONObject

/**
 * A VastAd represents a desired advertisement.
 * It has impressions tied to the ad, the [linear] and a list of [adVerifications]
 */
class VastAd(
    val impressions: List<Impression>,
    val linear: Linear,
    val viewableImpressions: List<ViewableImpression>,
    val adVerifications: List<AdVerification>
) {

    /**
     * Groups the viewableImpressions into a map keyed by the event name,
     * and the value is a list of urls associated with the event.
     */
    fun groupViewableImpressionsByName(): Map<String, List<String>> = HashMap<String, List<String>>().also {
        // Each name accumulates its values in input order; for example, two entries named
        // "Viewable" with values a and b give {"Viewable": [a, b]}. The existing list is copied
        // into a mutable one before appending because the map's values are typed as read-only
        // List.
        viewableImpressions.forEach { impression ->
            val events = it[impression.name] ?: emptyList()
            val allEvents = events.toMutableList()
            allEvents.add(impression.value)
            it[impression.name] = allEvents
        }
    }

    /**
     * @return the ad verifications that have a non-empty, browser optional OMID javascript resource
     */
    fun getOmidVerifications(): List<AdVerification> {
        return adVerifications.filter { verificationInfo ->
            verificationInfo.javaScriptResources.any {
                // A verification qualifies if at least one of its resources has a non-empty url,
                // an apiFramework of exactly "omid" (the match is case-sensitive) and
                // browserOptional set to true. Verifications with no resources are excluded.
                it.url.isNotEmpty() && it.apiFramework == "omid" && it.browserOptional
            }
        }
    }

    /**
     * @return a list of the impression urls associated with this vast ad.
     */
    fun getImpressionUrls(): List<String> {
        // Every url is kept in order, blank ones included; unlike the click and tracking getters,
        // this one applies no blank filter.
        return impressions.map {
            it.url
        }
    }

    /**
     * Denotes if this VastAd is skippable
     */
    fun isSkippable(): Boolean {
        // A skipOffset of 0, which is what parse yields when "skipoffset" is missing, means not
        // skippable. The offset must also be strictly below the duration: 5000 against 30000 is
        // skippable, but 30000 against 30000 is not.
        return linear.skipOffset != 0L && linear.skipOffset < linear.duration
    }

    /**
     * Gets the first valid click through url, or null
     */
    fun getClickThroughUrl(): String? {
        // The name match is case-sensitive. Only the first non-blank ClickThrough entry counts and
        // later ones are ignored; the result is null when there is none.
        return linear.videoClicks.firstOrNull {
            it.name == "ClickThrough" && it.url.isNotBlank()
        }?.url
    }

    /**
     * Gets a list of all valid click tracking urls
     */
    fun getClickTrackingUrls(): List<String> {
        // Input order and duplicates are kept; entries whose name differs from "ClickTracking"
        // only by case are dropped.
        return linear.videoClicks.filter {
            it.name == "ClickTracking" && it.url.isNotBlank()
        }.map {
            it.url
        }
    }

    /**
     * Groups the progress tracking offsets.
     * @return a map, with key denoting the seconds of offset
     * and the value being a list of urls
     */
    fun getProgressTrackingsBySecond(): Map<Long, List<String>> {
        return HashMap<Long, List<String>>().also {
            // Only "progress" trackings with non-blank URLs are grouped. The key is the offset
            // divided by 1000 with integer division, so offsets 1500 and 1999 both land under key
            // 1, and 999 lands under 0.
            linear.trackings.filter { tracking ->
                tracking.event == "progress" && tracking.url.isNotBlank()
            }.forEach { tracking ->
                val offsetSeconds = tracking.offset / 1000
                val urlList = it[offsetSeconds] ?: emptyList()
                val allUrls = urlList.toMutableList()
                allUrls.add(tracking.url)
                it[offsetSeconds] = allUrls
            }
        }
    }

    /**
     * Puts all non-progress tracking events into a map
     * @return a map, keyed as the event name, and list of the urls of that event.
     */
    fun getTrackingsByEvent(): Map<String, List<String>> {
        return HashMap<String, List<String>>().also {
            // This filter is the complement of the progress filter, so every other event name is
            // kept as its own key, including unrecognised ones. Blank URLs are dropped.
            linear.trackings.filter { tracking ->
                tracking.event != "progress" && tracking.url.isNotBlank()
            }.forEach {  tracking ->
                val eventList = it[tracking.event] ?: emptyList()
                val allUrls = eventList.toMutableList()
                allUrls.add(tracking.url)
                it[tracking.event] = allUrls
            }
        }
    }

    companion object VastAdParser {

        /**
         * Parses a [VastAd] from the passed in [json].
         */
        fun parse(json: JSONObject): VastAd {
            // getJSONObject throws JSONException when "Ad" is missing or is not an object. Every
            // other section is optional and defaults to an empty list or a default instance.
            val ad = json.getJSONObject("Ad")
            val impressions = ad.optJSONArray("Impressions")

            val impressionList = ArrayList<Impression>()
            if (impressions != null) {
                for (i in 0 until impressions.length()) {
                    val impressionJson = impressions.getJSONObject(i)
                    // getString throws if an impression lacks "value". The other fields throughout
                    // use opt getters, which fall back to an empty string, 0 or false.
                    impressionList.add(
                        Impression(
                            impressionJson.getString("value")
                        )
                    )
                }
            }

            // When "Linear" is missing, opt returns null and the default Linear is used. The cast
            // throws if the value is present but is not a JSONObject.
            val linearJson = ad.opt("Linear") as JSONObject?

            val linear: Linear = if (linearJson == null) {
                Linear()
            } else {
                val duration = linearJson.optLong("Duration")
                // This key is lower-case, unlike the other section keys. A missing value becomes
                // 0, which isSkippable treats as not skippable.
                val skipOffset = linearJson.optLong("skipoffset")
                // This uses the same opt-and-cast pattern as "Linear", so a non-object "MediaFile"
                // throws, while a missing one falls back to MediaFile().
                val mediaFileJson = linearJson.opt("MediaFile") as JSONObject?

                val mediaFile: MediaFile = if (mediaFileJson == null) {
                    MediaFile()
                } else {
                    MediaFile(
                        mediaFileJson.optString("value"),
                        mediaFileJson.optString("type"),
                        mediaFileJson.optLong("width"),
                        mediaFileJson.optLong("height")
                    )
                }

                val trackings = linearJson.optJSONArray("Trackings")
                val trackingsList = ArrayList<Tracking>()
                if (trackings != null) {
                    for (i in 0 until trackings.length()) {
                        // Each array element must be an object; getJSONObject throws otherwise.
                        // This also holds for the impression, click, viewable and verification
                        // arrays.
                        val trackingJson = trackings.getJSONObject(i)
                        trackingsList.add(
                            Tracking(
                                trackingJson.optString("value"),
                                trackingJson.optString("event"),
                                trackingJson.optLong("offset")
                            )
                        )
                    }
                }

                val videoClicks = linearJson.optJSONArray("VideoClicks")
                val videoClicksList = ArrayList<VideoClick>()

                if (videoClicks != null) {
                    for (i in 0 until videoClicks.length()) {
                        val videoClickJson = videoClicks.getJSONObject(i)
                        videoClicksList.add(
                            VideoClick(
                                videoClickJson.optString("name"),
                                videoClickJson.optString("value")
                            )
                        )
                    }
                }

                Linear(
                    duration,
                    skipOffset,
                    mediaFile,
                    trackingsList,
                    videoClicksList
                )
            }

            val viewableImpressions = ad.optJSONArray("ViewableImpression")
            val viewableImpressionList = ArrayList<ViewableImpression>()

            if (viewableImpressions != null) {
                for (i in 0 until viewableImpressions.length()) {
                    val viewableImpressionJson = viewableImpressions.getJSONObject(i)
                    viewableImpressionList.add(
                        ViewableImpression(
                            viewableImpressionJson.optString("name"),
                            viewableImpressionJson.optString("value")
                        )
                    )
                }
            }

            // Each verification parses its own JavaScriptResources and Trackings arrays the same
            // way as the linear arrays do. The inner loops use separate indices so they do not
            // shadow the outer i.
            val adVerifications = ad.optJSONArray("AdVerifications")
            val adVerificationsList = ArrayList<AdVerification>()

            if (adVerifications != null) {
                for (i in 0 until adVerifications.length()) {
                    val adVerification = adVerifications.getJSONObject(i)
                    val vendor = adVerification.optString("vendor")

                    val javaScriptResources = adVerification.optJSONArray("JavaScriptResources")
                    val javaScriptResourceList = ArrayList<JavaScriptResource>()

                    if (javaScriptResources != null) {
                        for (n in 0 until javaScriptResources.length()) {
                            val javaScriptResourceJson = javaScriptResources.getJSONObject(n)
                            val javaScriptResource = JavaScriptResource(
                                javaScriptResourceJson.optString("value"),
                                javaScriptResourceJson.optString("apiFramework"),
                                javaScriptResourceJson.optBoolean("browserOptional")
                            )
                            javaScriptResourceList.add(javaScriptResource)
                        }
                    }

                    val trackings = adVerification.optJSONArray("Trackings")
                    val trackingsList = ArrayList<Tracking>()

                    if (trackings != null) {
                        for (t in 0 until trackings.length()) {
                            val trackingJson = trackings.getJSONObject(t)
                            trackingsList.add(
                                Tracking(
                                    trackingJson.optString("value"),
                                    trackingJson.optString("event"),
                                    trackingJson.optLong("offset")
                                )
                            )
                        }
                    }

                    val verificationParameters = adVerification.optJSONObject("VerificationParameters")
                    // params stays null when "VerificationParameters" is absent or is not an
                    // object, because optJSONObject returns null in both cases.
                    val params = verificationParameters?.let { JsonUtils.optString(it, "value") }

                    adVerificationsList.add(
                        AdVerification(
                            vendor,
                            javaScriptResourceList,
                            trackingsList,
                            params
                        )
                    )
                }
            }

            // The freshly built lists are passed straight into the constructor, in the order the
            // JSON arrays listed them.
            return VastAd(
                impressionList,
                linear,
                viewableImpressionList,
                adVerificationsList
            )
        }
    }
}
