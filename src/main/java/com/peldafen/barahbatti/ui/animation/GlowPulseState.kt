/*
 * Carries the current pulse alpha and radius multiplier produced by rememberGlowPulse.
 */
package com.peldafen.barahbatti.ui.animation

data class GlowPulseState(
    val alpha: Float,
    val radiusScale: Float
)
