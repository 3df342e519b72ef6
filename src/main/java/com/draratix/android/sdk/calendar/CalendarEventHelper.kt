/*
 * Turns a JSON calendar-event string into the extras of an Android insert-event intent and opens
 * the calendar app with it. insertEvent drives the flow: toEventMap parses the JSON into a
 * CalendarEvent, checks the required fields, turns the start, end and expiry strings into UTC
 * times through parseDate, and builds an iCalendar-style RRULE string from the repeat rule.
 * insertEvent then copies the resulting map into intent extras and starts the activity through
 * startActivityWithBrandSafety. Any input that fails a check surfaces as an exception, which
 * insertEvent logs and reports as a false result.
 */
package com.draratix.android.sdk.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.offer.CalendarEvent
import com.draratix.android.sdk.offer.CalendarRepeatRule
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Result
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state, so each call depends only on its arguments and on the shared date
 * patterns in the companion object.
 */
internal class CalendarEventHelper {

    /**
     * Method: insertEvent
     *
     * Parses a calendar event string and starts the calendar activity
     * that lets the user insert the event.
     *
     * @param calendarEvent is the calendar-event string used to populate the event form
     * @return true if the event insertion activity was started; false otherwise.
     */
    fun insertEvent(calendarEvent: String, context: Context): Boolean {
        try {
            val eventMap = toEventMap(calendarEvent)
            val intent = Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event").apply {
                    // The map holds three value types: Long for beginTime and endTime, Int for
                    // availability, and String for everything else. Each value is routed to the
                    // putExtra overload that keeps its type.
                    eventMap.forEach { (key, value) ->
                        when (value) {
                            is Long -> putExtra(key, value)
                            is Int -> putExtra(key, value)
                            else -> putExtra(key, value as String)
                        }
                    }
                }
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK on Android, and the caller may pass any Context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Parse or validation errors from toEventMap reach this point as
            // IllegalArgumentException and skip the launch. A missing calendar app shows up as
            // ActivityNotFoundException thrown by startActivity.
            startActivityWithBrandSafety(context, intent)
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Calendar app not installed.")
            return false
        } catch (e: IllegalArgumentException) {
            DraraTixLog.d("Invalid params for calendar event.")
            return false
        } catch (e: Exception) {
            DraraTixLog.d("Error creating calendar event.")
            return false
        }
        // Reached only when the map was built and startActivity returned without throwing.
        return true
    }

    // converts a calendar event JSON string into the extras of the insert-event intent
    @Throws(IOException::class)
    fun toEventMap(calEventString: String): Map<String, Any> {
        // run lets the nested recurrence check leave early with return@run, so a bad repeat rule
        // yields a Failure instead of a CalendarEvent.
        val parseResult: Result<CalendarEvent> = run {
            try {
                val json = JSONObject(calEventString)
                val id = JsonUtils.getStringOrNull(json, "id")
                val description = JsonUtils.getStringOrNull(json, "description")
                val location = JsonUtils.getStringOrNull(json, "location")
                val summary = JsonUtils.getStringOrNull(json, "summary")
                val start = JsonUtils.getStringOrNull(json, "start")
                val end = JsonUtils.getStringOrNull(json, "end")
                val status = JsonUtils.getStringOrNull(json, "status")
                val transparency = JsonUtils.getStringOrNull(json, "transparency")
                // The recurrence is parsed only when the key is present. If the key is present and
                // the rule fails to parse, the whole event is rejected, not just its recurrence.
                val recurrence = if (json.has("recurrence")) {
                    val ruleResult = CalendarRepeatRule.PARSER.parse(JsonUtils.getStringOrNull(json, "recurrence"))
                    if (ruleResult is Result.Failure) {
                        return@run Result.Failure("Exception parsing repeat rule.", 0, null)
                    }
                    (ruleResult as Result.Success<CalendarRepeatRule>).value
                } else {
                    null
                }
                Result.Success(
                    CalendarEvent(id, description, location, summary, start, end, status, transparency, recurrence)
                )
            } catch (e: JSONException) {
                // Malformed JSON is turned into a Failure here rather than thrown, so the single
                // check below handles both failure paths.
                Result.Failure("Exception parsing calendar event.", 0, e)
            }
        }
        if (parseResult is Result.Failure) {
            DraraTixLog.e("Unable to parse calendar event")
            // Both kinds of parse failure become IllegalArgumentException, which insertEvent
            // catches and turns into false.
            throw IllegalArgumentException("Unable to parse calendar event")
        }
        val calendarEvent = (parseResult as Result.Success<CalendarEvent>).value
        // run exposes the event's properties by bare name, so title, start, end and the rest below
        // all come from calendarEvent.
        return calendarEvent.run {
            hashMapOf<String, Any>().also { eventMap ->
                // if missing description (title) or start time,
                // don't attempt to create a calendar event
                if (title == null || start == null) {
                    throw(IllegalArgumentException("missing description or start fields"))
                }
                eventMap["title"] = title

                // throw an exception if we can't parse a start date
                if (start.isNullOrEmpty()) {
                    throw (IllegalArgumentException("calendar start is null"))
                }

                // time is the Date's epoch milliseconds. parseDate reads zone-less strings as UTC,
                // so "2024-01-02T10:00" means 10:00 UTC.
                parseDate(start)?.run {
                    eventMap["beginTime"] = time
                } ?: throw (IllegalArgumentException("calendar start time is malformed"))

                // the end time is optional, but must be parseable when present
                end.let { end ->
                    if (!end.isNullOrEmpty()) {
                        // An end string that is null or empty is simply left out, but a non-empty
                        // one that no pattern can parse aborts the whole event.
                        parseDate(end)?.let { date ->
                            eventMap["endTime"] = date.time
                        } ?: throw (IllegalArgumentException("calendar end time is malformed"))
                    }
                }

                // some of these fields are optional, so no exception
                location?.let { eventMap["eventLocation"] = it }
                description?.let { eventMap["description"] = it }
                // Any transparency value other than exactly "transparent", including a different
                // letter case, maps to 0.
                transparency?.let { eventMap["availability"] = if (it == "transparent") 1 else 0 }

                // format the repeat rule to be compliant with Android
                recurrence?.let { recRule ->
                    val rrule = StringBuilder().apply {

                        // validate the repeat rule
                        val freq = recRule.frequency
                        // When the rule has no frequency, nothing is appended, and rrule is stored
                        // as an empty string.
                        freq?.let {
                            // A positive interval is kept. Zero or a negative value becomes -1,
                            // which suppresses the INTERVAL part, so an interval of 0 behaves like
                            // no interval.
                            val interval: Int = recRule.interval.takeIf { value -> value > 0 }?.toInt() ?: -1

                            // Only the four lowercase frequency names are accepted; any other
                            // value aborts the event.
                            when (it) {
                                "daily" -> {
                                    append("FREQ=DAILY;")
                                    if (interval != -1) {
                                        append("INTERVAL=$interval;")
                                    }
                                }
                                "weekly" -> {
                                    append("FREQ=WEEKLY;")
                                    if (interval != -1) {
                                        append("INTERVAL=$interval;")
                                    }

                                    // A weekly rule must list at least one weekday. For interval 2
                                    // and days [2, 4], the rule becomes
                                    // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
                                    recRule.daysInWeek.let { days ->
                                        if (days.isEmpty()) throw IllegalArgumentException("invalid daysInWeek")
                                        if (days.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the week")
                                        append("BYDAY=${days.joinToString(",", transform = ::mapWeekday)};")
                                    }
                                }
                                "monthly" -> {
                                    append("FREQ=MONTHLY;")
                                    if (interval != -1) {
                                        append("INTERVAL=$interval;")
                                    }

                                    // A monthly rule must list at least one day of the month. The
                                    // days are written as plain numbers, so [1, 15] becomes
                                    // "BYMONTHDAY=1,15;".
                                    recRule.daysInMonth.let { days ->
                                        if (days.isEmpty()) throw IllegalArgumentException("invalid daysInMonth")
                                        if (days.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the month")
                                        append("BYMONTHDAY=${days.joinToString(",", transform = ::mapDayOfMonth)};")
                                    }
                                }
                                "yearly" -> {
                                    append("FREQ=YEARLY;")
                                    if (interval != -1) {
                                        append("INTERVAL=$interval;")
                                    }

                                    // For yearly rules, both day-of-year and month lists are
                                    // optional, and each BY part is written only when its list has
                                    // entries.
                                    recRule.daysInYear.let { days ->
                                        if (days.isNotEmpty()) {
                                            if (days.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the year")
                                            append("BYYEARDAY=${days.joinToString(",", transform = ::mapDayOfYear)};")
                                        }
                                    }

                                    recRule.monthsInYear.let { months ->
                                        if (months.isNotEmpty()) {
                                            if (months.isEmpty()) throw IllegalArgumentException("must have at least 1 month of the year")
                                            append("BYMONTH=${months.joinToString(",", transform = ::mapMonth)};")
                                        }
                                    }
                                }
                                else -> throw IllegalArgumentException("unsupported frequency: $it")
                            }

                            // append the expiration date of the repeat rule as UTC "UNTIL" field
                            recRule.expires?.let { expires ->
                                val date = parseDate(expires)!!
                                // UNTIL is written in UTC basic format with a trailing Z, for
                                // example "20300101T000000Z". It is appended after every FREQ,
                                // INTERVAL and BY part.
                                val until = try {
                                    SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
                                        timeZone = TimeZone.getTimeZone("UTC")
                                    }.format(date)
                                } catch (e: Exception) {
                                    DraraTixLog.e(e.message)
                                    null
                                } ?: throw IllegalArgumentException("calendar recurrence expiration time is malformed")
                                // Every part, including this last one, ends with a semicolon, so
                                // the stored rrule string ends with ";".
                                append("UNTIL=$until;")
                            }
                        }
                    }.toString()

                    // add the repeat rule to the event map
                    eventMap["rrule"] = rrule
                }
            }
        }
    }

    /**
     * Weekday numbers start at 1 for Sunday. A value outside 1 to 7 is passed through as its
     * number, so 9 becomes "9" in BYDAY.
     */
    private fun mapWeekday(weekday: Short): String = when (weekday.toInt()) {
        1 -> "SU"
        2 -> "MO"
        3 -> "TU"
        4 -> "WE"
        5 -> "TH"
        6 -> "FR"
        7 -> "SA"
        else -> weekday.toString()
    }

    /**
     * Days of the month, days of the year and months (below) are written as plain numbers with no
     * range check.
     */
    private fun mapDayOfMonth(day: Short): String = day.toString()

    private fun mapDayOfYear(day: Short): String = day.toString()

    private fun mapMonth(month: Short): String = month.toString()

    /**
     * Holds the date patterns and the parsing and launch helpers, all of which are static and
     * shared.
     */
    companion object {
        /**
         * List of supported date format patterns.  Date formats which include
         * a date, time or timezone are supported. Dates which include neither
         * time or timezone are not supported.
         */
        @JvmField
        val dateFormats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",

            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",

            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",

            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )

        /**
         * Uses Java [SimpleDateFormat] to parse string representations
         * of a date into java date objects, trying each of [dateFormats]
         * in order in the UTC time zone.
         */
        private fun parseDate(dateString: String): Date? =
            dateFormats.asSequence().mapNotNull {
                // A new formatter is built for each attempt, so no formatter state is shared
                // between calls. The sequence is lazy, so parsing stops at the first pattern that
                // succeeds.
                try {
                    SimpleDateFormat(it, Locale.US)
                        .apply { timeZone = TimeZone.getTimeZone("UTC") }
                        .parse(dateString)?.let { parsedDate ->
                            Pair(parsedDate, it)
                        }
                } catch (e: IllegalArgumentException) {
                    // Malformed pattern, ignore this error as we have multiple date formats.
                    return@mapNotNull null
                } catch (e: ParseException) {
                    // In the case of a parsing error that is based on a specific content, we can
                    // expect the content to not match for the same pattern. If this is the case
                    // we move on to try another pattern, no error is required.
                    return@mapNotNull null
                }
            }.firstOrNull().also { result ->
                if (result == null) {
                    // Every pattern was rejected or failed to parse. The caller gets null and
                    // decides whether that is an error.
                    DraraTixLog.d("No parser for $dateString")
                } else {
                    // Logs which pattern matched. parse may ignore trailing text, so pattern order
                    // decides which one wins.
                    DraraTixLog.d("$dateString parsed with ${result.second}")
                }
            }?.first

        // starts the activity after reporting the intent to the brand safety SDK
        @JvmStatic
        fun startActivityWithBrandSafety(context: Context, intent: Intent?) {
            // This log line is written before the null check, so it appears even when no activity
            // is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is ignored silently; nothing is reported to BrandSafetyUtils and
            // nothing is started.
            if (intent == null) {
                return
            }
            // The intent is passed to BrandSafetyUtils before launch, so it is reported even if
            // startActivity then fails.
            BrandSafetyUtils.detectAdClick(intent, "com.draratix")
            // Throws ActivityNotFoundException when no app handles the intent; insertEvent catches
            // that and returns false.
            context.startActivity(intent)
        }
    }
}
