/*
 * Drives the tracker that PresentationControllerFactory builds through one viewing and checks the
 * JavaScript calls it evaluates, which JsRuntimeStandIn keeps in order in scripts.
 * startAdProgressTracking fixes the viewing id that each later progress or close call carries.
 * Calls made before it, or after the first close, evaluate nothing.
 */
package com.draratix.android.sdk.analytics

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.JsRuntimeStandIn

@RunWith(RobolectricTestRunner::class)
class DefaultAdProgressTrackingTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with no scripts and a tracker
     * that has not started.
     */
    private val js = JsRuntimeStandIn()
    private val tracking = PresentationControllerFactory.create(js, "distributor-1", "user-1", "vast")

    @Test
    fun tracksOneViewing() = runBlocking {
        tracking.startAdProgressTracking("viewing-1")
        tracking.updateAdProgressState(OfferStatus.INPROGRESS)
        tracking.updateAdClosedAction(PresentationEvent.BACK_PRESSED)

        assertEquals(3, js.scripts.size)
        // The start script spans several lines, so only its first line is compared.
        assertEquals(
            "HYPRPresentationController.startAdProgressTracking({ 'viewingID': \"viewing-1\",",
            js.scripts[0].lines().first().trim()
        )
        // INPROGRESS is sent as IN_PROGRESS and, on the next line, BACK_PRESSED as BACK_PRESS.
        assertEquals("HYPRPresentationController.updateAdProgressState(\"IN_PROGRESS\", \"viewing-1\")", js.scripts[1])
        assertEquals("HYPRPresentationController.updateAdClosedAction(\"BACK_PRESS\", \"viewing-1\")", js.scripts[2])
    }

    @Test
    fun updatesBeforeTheStartAndAfterTheCloseAreDroppedAndTheCloseSentOnce() = runBlocking {
        tracking.updateAdProgressState(OfferStatus.COMPLETED)
        assertEquals(0, js.scripts.size)

        tracking.startAdProgressTracking("viewing-2")
        tracking.updateAdClosedAction(PresentationEvent.CLOSE_AD)
        // After CLOSE_AD, this ABORT close and the COMPLETED update add no script, so only the
        // start and the first close remain.
        tracking.updateAdClosedAction(PresentationEvent.ABORT)
        tracking.updateAdProgressState(OfferStatus.COMPLETED)
        assertEquals(2, js.scripts.size)
        assertEquals("HYPRPresentationController.updateAdClosedAction(\"CLOSE_AD\", \"viewing-2\")", js.scripts[1])
    }
}
