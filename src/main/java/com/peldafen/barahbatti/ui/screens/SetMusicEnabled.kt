/*
 * Passes the music on or off choice to the preferences, and makes no change when they are null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setMusicEnabled(preferences: PolishPreferences?, enabled: Boolean) {
    preferences?.setMusicEnabled(enabled)
}
