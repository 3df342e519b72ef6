/*
 * Groups a presentation layout's ConstraintLayout root with the nested bindings for its controls
 * and its header, so one object reaches both sub-layouts; the constructor keeps the root and the
 * two bindings, and getRoot returns the root.
 */
package com.draratix.android.layout;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PresentationBinding implements ViewBinding {

    public final ControlsBinding controls;

    public final HeaderBinding header;

    public final ConstraintLayout rootView;

    public PresentationBinding(
        ConstraintLayout rootView,
        ControlsBinding controls,
        HeaderBinding header,
        ConstraintLayout presentationContainer) {
        this.rootView = rootView;
        this.controls = controls;
        this.header = header;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
