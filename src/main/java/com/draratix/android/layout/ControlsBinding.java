/*
 * Holds the views of a layout whose root is a ConstraintLayout with a back and a close image
 * button, so callers reach them through final fields; getRoot returns the root passed to the
 * constructor.
 */
package com.draratix.android.layout;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ControlsBinding implements ViewBinding {

    public final ConstraintLayout rootView;

    public final ImageButton backButton;

    public final ImageButton closeButton;

    public ControlsBinding(
        ConstraintLayout rootView,
        ImageButton backButton,
        ImageButton closeButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.closeButton = closeButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
