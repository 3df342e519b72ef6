/*
 * Converts pixels to density-independent pixels, rounding to the nearest; at density 2.0, 75 px
 * gives 37.5, rounded to 38 dp.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import kotlin.math.roundToInt

object DisplayUtils {
    fun pixelsToDp(pixels: Int, context: Context): Int =
        (pixels / context.resources.displayMetrics.density).roundToInt()
}
