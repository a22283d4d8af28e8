/*
 * Groups compile-time constants for app metadata and splash-screen timing, the timings in
 * milliseconds.
 */
package com.peldafen.barahbatti.utils

object Constants {
    const val DEVELOPER_NAME = "Sample Studio"
    const val APP_VERSION = "1.0"
    const val SPLASH_BOARD_ANIMATION_MS = 2000
    const val SPLASH_TEXT_DELAY_MS = 1500
}
