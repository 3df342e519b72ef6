package com.draratix.android.sdk.powersavemode

import android.content.Context
import android.os.PowerManager

class PowerSaveModeListener(private val context: Context) {
    /**
     * True while the system's power-save mode is on.
     */
    fun isEnabled(): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
}
