/*
 * Receives lifecycle events, each passed as a string name.
 */
package com.draratix.android.sdk.lifecycle

interface LifecycleEventListener {
    fun dispatchLifecycleEvent(event: String)
}
