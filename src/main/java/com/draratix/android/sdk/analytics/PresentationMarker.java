package com.draratix.android.sdk.analytics;

/**
 * Marker interface.
 */
public interface PresentationMarker {
}
