/*
 * Publishes a named event with a map of parameters whose values may be null.
 */
package com.draratix.android.sdk.events

interface EventPublisher {
    suspend fun publishEventSuspending(eventName: String, parameters: Map<String, Any?>)
}
