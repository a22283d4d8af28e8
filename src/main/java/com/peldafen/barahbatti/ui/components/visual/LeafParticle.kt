/*
 * Immutable value holding one leaf particle's start position, size, speed, rotation and drift.
 */
package com.peldafen.barahbatti.ui.components.visual

data class LeafParticle(
    val startX: Float,
    val startY: Float,
    val size: Float,
    val speed: Float,
    val rotation: Float,
    val drift: Float
)
