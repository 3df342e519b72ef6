package com.draratix.android.sdk.parameters

import android.Manifest

/**
 * The runtime permissions whose state is reported under user_permissions, each by its key.
 */
enum class PermissionType(val permission: String, val key: String) {
    CAMERA(Manifest.permission.CAMERA, "camera"),
    CALENDAR(Manifest.permission.WRITE_CALENDAR, "calendar"),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "location"),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage")
}
