/*
 * Checks that the controls, header and presentation bindings each expose, as their root, the
 * layout they were built on, with the controls and header bindings nested into the presentation
 * one.
 */
package com.draratix.android.layout

import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutBindingsTest {
    @Test
    fun bindingsAreBuiltOnTheirLayouts() {
        // Robolectric's application context lets the views be built without a device.
        val context = RuntimeEnvironment.getApplication()
        val presentationRoot = ConstraintLayout(context)
        val controlsRoot = ConstraintLayout(context)
        val headerRoot = ConstraintLayout(context)
        val backButton = ImageButton(context)
        val closeButton = ImageButton(context)

        // The same back and close buttons go to both bindings; only the roots are asserted, so
        // that sharing is not checked.
        val controls = ControlsBinding(controlsRoot, backButton, closeButton)
        val header = HeaderBinding(headerRoot, TextView(context), closeButton, backButton)
        val presentation = PresentationBinding(presentationRoot, controls, header, presentationRoot)

        // assertSame compares identity, so a binding that copied or wrapped its root would fail.
        assertSame(controlsRoot, controls.root)
        assertSame(headerRoot, header.root)
        assertSame(presentationRoot, presentation.root)
    }
}
