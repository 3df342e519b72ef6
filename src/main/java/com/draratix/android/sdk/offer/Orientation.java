/*
 * Orientation choices used in the offer package: portrait, landscape or any.
 */
package com.draratix.android.sdk.offer;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    ANY
}
