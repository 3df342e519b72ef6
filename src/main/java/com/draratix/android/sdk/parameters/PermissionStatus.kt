/*
 * A permission's state, each paired with the lowercase string reported for it.
 */
package com.draratix.android.sdk.parameters

enum class PermissionStatus(val value: String) {
    GRANTED("granted"),
    DENIED("denied")
}
