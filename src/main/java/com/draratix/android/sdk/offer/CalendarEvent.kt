package com.draratix.android.sdk.offer

/**
 * A calendar event parsed from the ad's JSON. Its description is used as the event's title.
 */
class CalendarEvent(
    val id: String?,
    val description: String?,
    val location: String?,
    val summary: String?,
    val start: String?,
    val end: String?,
    val status: String?,
    val transparency: String?,
    val recurrence: CalendarRepeatRule?
) {
    val title: String? = description
}
