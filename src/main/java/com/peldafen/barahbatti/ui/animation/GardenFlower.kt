package com.peldafen.barahbatti.ui.animation

import androidx.compose.ui.graphics.Color

/**
 * Represents a single flower in the garden.
 */
data class GardenFlower(
    val xRatio: Float,
    val yRatio: Float,
    val radius: Float,
    val color: Color
)
