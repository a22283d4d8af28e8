package com.peldafen.barahbatti.ui.animation

/**
 * Represents a single leaf in the garden.
 */
data class GardenLeaf(
    val xRatio: Float,
    val yRatio: Float,
    val size: Float,
    val rotation: Float,
    val speed: Float
)
