/*
 * Sets the animation speed to NORMAL on the given preferences, and sets nothing when preferences
 * is null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.AnimationSpeed
import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setAnimationSpeedNormal(preferences: PolishPreferences?) {
    preferences?.setAnimationSpeed(AnimationSpeed.NORMAL)
}
