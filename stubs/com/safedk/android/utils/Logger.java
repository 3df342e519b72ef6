/*
 * Replacement for the brand-safety SDK's logger: writes to Android's log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
