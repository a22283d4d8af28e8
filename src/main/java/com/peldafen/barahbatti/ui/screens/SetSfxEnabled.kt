/*
 * Turns sound effects on or off in the preferences, and skips the call when preferences is null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setSfxEnabled(preferences: PolishPreferences?, enabled: Boolean) {
    preferences?.setSfxEnabled(enabled)
}
