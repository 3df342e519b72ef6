/*
 * Checks that LifecycleEventAdapter publishes a single event named onLifecycleEvent, with the
 * lifecycle event's name under the key event.
 */
package com.draratix.android.sdk.lifecycle

import com.draratix.android.sdk.events.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class LifecycleEventAdapterTest {
    @Test
    fun dispatchPublishesTheEvent() {
        val published = mutableListOf<Pair<String, Map<String, Any?>>>()
        val publisher = object : EventPublisher {
            override suspend fun publishEventSuspending(eventName: String, parameters: Map<String, Any?>) {
                published += eventName to parameters
            }
        }

        // Dispatchers.Unconfined runs a coroutine launched in this scope on the calling thread
        // until it suspends, and this publisher never suspends, so the list is filled before the
        // assertion.
        LifecycleEventAdapter(publisher, CoroutineScope(Dispatchers.Unconfined)).dispatchLifecycleEvent("onPause")

        assertEquals(listOf("onLifecycleEvent" to mapOf("event" to "onPause")), published)
    }
}
