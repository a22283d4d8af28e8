package com.peldafen.barahbatti.ui.animation

import androidx.compose.ui.graphics.Color

/**
 * Internal representation of an active burst.
 */
data class BurstState(
    val x: Float,
    val y: Float,
    val color: Color,
    val progress: Float
)
