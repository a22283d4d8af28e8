/*
 * Immutable value describing one petal by its x ratio, delay, speed, size, colour and sway.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.ui.graphics.Color

data class Petal(
    val xRatio: Float,
    val delay: Float,
    val speed: Float,
    val size: Float,
    val color: Color,
    val sway: Float
)
