/*
 * Turns vibration on or off in the preferences, and does nothing when preferences is null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setVibrationEnabled(preferences: PolishPreferences?, enabled: Boolean) {
    preferences?.setVibrationEnabled(enabled)
}
