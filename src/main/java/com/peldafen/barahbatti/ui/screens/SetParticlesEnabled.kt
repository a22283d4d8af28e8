/*
 * Passes the particles on or off choice to the preferences, and skips the call when they are null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setParticlesEnabled(preferences: PolishPreferences?, enabled: Boolean) {
    preferences?.setParticlesEnabled(enabled)
}
