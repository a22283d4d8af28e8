/*
 * Classifies the device into a performance tier and derives effect limits from it. detect tests
 * the low-RAM flag before counting CPU cores.
 */
package com.peldafen.barahbatti.utils

import android.app.ActivityManager
import android.content.Context

enum class DeviceTier {
    LOW,    // Low-RAM device — no blur, reduced particles
    MEDIUM, // Up to 4 CPU cores
    HIGH;   // More than 4 CPU cores — full effects

    /**
     * Caps particles per tier; LOW allows 15, a quarter of HIGH's 60.
     */
    val particleCap: Int get() = when (this) {
        LOW -> 15
        MEDIUM -> 35
        HIGH -> 60
    }

    val blurEnabled: Boolean get() = this != LOW
    val glowEnabled: Boolean get() = this != LOW

    companion object {
        fun detect(context: Context): DeviceTier {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val isLowRam = am.isLowRamDevice
            if (isLowRam) return LOW

            val cpuCount = Runtime.getRuntime().availableProcessors()
            // For example, 4 cores gives MEDIUM and 8 gives HIGH; a low-RAM device has already
            // returned LOW whatever its core count.
            return when {
                cpuCount <= 4 -> MEDIUM
                else -> HIGH
            }
        }
    }
}
