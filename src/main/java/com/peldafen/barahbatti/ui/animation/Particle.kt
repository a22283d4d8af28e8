package com.peldafen.barahbatti.ui.animation

/**
 * Represents a single particle.
 */
data class Particle(
    val xRatio: Float,
    val yRatio: Float,
    val radius: Float,
    val alpha: Float,
    val speed: Float,
    val phase: Float,
    val angle: Float = 0f,
    val distance: Float = 0f
)
