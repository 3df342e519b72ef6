/*
 * Stand-in for the brand-safety SDK's ad-click detection, an outside ad service that is not
 * rebuilt here: it only logs the reported intent.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {}

    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d("BrandSafetyUtils", "ad click by " + sdkPackage + ": " + intent);
    }
}
