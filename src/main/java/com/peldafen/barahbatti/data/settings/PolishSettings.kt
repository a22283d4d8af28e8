/*
 * Holds user toggles for music, sound effects, vibration, particles and the animation speed
 * choice, all on by default.
 */
package com.peldafen.barahbatti.data.settings

data class PolishSettings(
    val musicEnabled: Boolean = true,
    val sfxEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true,
    val particlesEnabled: Boolean = true,
    val animationSpeed: AnimationSpeed = AnimationSpeed.NORMAL
) {
    val animationSpeedMultiplier: Float
        get() = animationSpeed.multiplier
}
