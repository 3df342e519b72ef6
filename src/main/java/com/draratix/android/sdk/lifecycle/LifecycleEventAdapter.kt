/*
 * Forwards each lifecycle event name to the delegated publisher as an "onLifecycleEvent" event
 * carrying it under the "event" key.
 */
package com.draratix.android.sdk.lifecycle

import com.draratix.android.sdk.events.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LifecycleEventAdapter(
    private val publisher: EventPublisher,
    scope: CoroutineScope
) : LifecycleEventListener, CoroutineScope by scope, EventPublisher by publisher {

    override fun dispatchLifecycleEvent(event: String) {
        // Returns without waiting; publishing runs later in the supplied scope.
        launch {
            publishEventSuspending(
                "onLifecycleEvent",
                mapOf("event" to event)
            )
        }
    }
}
