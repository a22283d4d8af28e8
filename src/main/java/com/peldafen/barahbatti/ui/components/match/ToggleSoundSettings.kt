/*
 * Reads the current sound-effects flag, negates it, and writes that one new value to both the sfx
 * and music preferences, so music always follows sfx.
 */
package com.peldafen.barahbatti.ui.components.match

import com.peldafen.barahbatti.data.settings.PolishPreferences
import com.peldafen.barahbatti.data.settings.PolishSettings

internal suspend fun toggleSoundSettings(polishSettings: PolishSettings, prefs: PolishPreferences) {
    val newValue = !polishSettings.sfxEnabled
    prefs.setSfxEnabled(newValue)
    prefs.setMusicEnabled(newValue)
}
