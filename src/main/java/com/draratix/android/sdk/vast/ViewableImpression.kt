/*
 * A viewability entry, kept as a name and a string value.
 */
package com.draratix.android.sdk.vast

class ViewableImpression(val name: String, val value: String)
