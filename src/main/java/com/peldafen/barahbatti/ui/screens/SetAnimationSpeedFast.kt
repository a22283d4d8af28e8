/*
 * Sets the animation speed to FAST on the given preferences from a coroutine, and does nothing
 * when preferences is null.
 */
package com.peldafen.barahbatti.ui.screens

import com.peldafen.barahbatti.data.settings.AnimationSpeed
import com.peldafen.barahbatti.data.settings.PolishPreferences

suspend fun setAnimationSpeedFast(preferences: PolishPreferences?) {
    preferences?.setAnimationSpeed(AnimationSpeed.FAST)
}
