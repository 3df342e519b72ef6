/*
 * Checks CalendarEventHelper. toEventMap turns an event given as JSON into calendar insert extras,
 * and insertEvent starts the system insert screen with those extras. The recurrence field is
 * itself a JSON string that holds a repeat rule, which becomes an RRULE string. insertEvent
 * returns false without starting an activity when the description or a parsable start is missing,
 * or when the recurrence cannot be used.
 */
package com.draratix.android.sdk.calendar

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarEventHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val helper = CalendarEventHelper()

    @Test
    fun insertEventStartsTheInsertScreenWithTheEventsExtras() {
        val event = """{"description":"Launch party","location":"Hall 2","start":"2026-05-01T18:00:00Z",
            "end":"2026-05-01T20:30:00Z","transparency":"transparent","recurrence":"{\"frequency\":\"daily\"}"}"""

        assertTrue(helper.insertEvent(event, context))
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("vnd.android.cursor.item/event", intent.type)
        // The description fills both the title extra and the description extra.
        assertEquals("Launch party", intent.getStringExtra("title"))
        assertEquals("Launch party", intent.getStringExtra("description"))
        assertEquals("Hall 2", intent.getStringExtra("eventLocation"))
        // Begin and end are epoch milliseconds, and their difference of 9,000,000 ms is the two
        // and a half hours between the start and end times.
        assertEquals(1777658400000L, intent.getLongExtra("beginTime", 0))
        assertEquals(1777667400000L, intent.getLongExtra("endTime", 0))
        assertEquals(1, intent.getIntExtra("availability", -1))
        assertEquals("FREQ=DAILY;", intent.getStringExtra("rrule"))
    }

    /**
     * Builds an event around the given repeat rule, quotes the rule as a JSON string, and returns
     * only the rrule entry.
     */
    private fun rrule(recurrence: String) =
        helper.toEventMap(
            """{"description":"d","start":"20260501T0900","recurrence":${org.json.JSONObject.quote(recurrence)}}"""
        )["rrule"]

    @Test
    fun repeatRulesFollowTheFrequency() {
        // The expiry at 14:00 with offset +02:00 appears as 12:00 UTC in UNTIL.
        assertEquals(
            "FREQ=DAILY;INTERVAL=3;UNTIL=20260601T120000Z;",
            rrule("""{"frequency":"daily","interval":3,"expires":"2026-06-01T14:00:00+02:00"}""")
        )
        // daysInWeek values 2 and 6 become MO and FR.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,FR;", rrule("""{"frequency":"weekly","interval":2,"daysInWeek":[2,6]}"""))
        // An interval of 0 produces no INTERVAL part.
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1,15;", rrule("""{"frequency":"monthly","interval":0,"daysInMonth":[1,15]}"""))
        assertEquals("FREQ=YEARLY;BYYEARDAY=100;BYMONTH=3,9;", rrule("""{"frequency":"yearly","daysInYear":[100],"monthsInYear":[3,9]}"""))
    }

    @Test
    fun incompleteOrInvalidEventsAreNotInserted() {
        // The first two events lack a description or a start, and the third has a start that is
        // not a parsable time. The last three have an hourly frequency, a weekly rule with no
        // days, and a recurrence that is an array.
        assertFalse(helper.insertEvent("""{"start":"2026-05-01T18:00"}""", context))
        assertFalse(helper.insertEvent("""{"description":"no start"}""", context))
        assertFalse(helper.insertEvent("""{"description":"d","start":"May 1st"}""", context))
        assertFalse(helper.insertEvent("""{"description":"d","start":"2026-05-01T18:00","recurrence":"{\"frequency\":\"hourly\"}"}""", context))
        assertFalse(helper.insertEvent("""{"description":"d","start":"2026-05-01T18:00","recurrence":"{\"frequency\":\"weekly\"}"}""", context))
        assertFalse(helper.insertEvent("""{"description":"d","start":"2026-05-01T18:00","recurrence":"[1]"}""", context))
        // null shows that none of the refused inserts started an activity.
        assertEquals(null, shadowOf(context).nextStartedActivity)
    }
}
