/*
 * Holds the views of a header layout: a ConstraintLayout root, a title TextView and a close
 * ImageButton, exposed as final fields. The constructor stores the root, the title and the close
 * button, and getRoot returns the stored root.
 */
package com.draratix.android.layout;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class HeaderBinding implements ViewBinding {

    public final ImageButton closeButton;

    public final ConstraintLayout rootView;

    public final TextView titleView;

    public HeaderBinding(
        ConstraintLayout rootView,
        TextView titleView,
        ImageButton closeButton,
        ImageButton backButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.closeButton = closeButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
