/*
 * Draws 24 falling petals on a canvas. Each petal's column, delay, speed, radius, colour and sway
 * are fixed once from a seeded generator, and each frame places the petal from the shared loop
 * time.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

import com.peldafen.barahbatti.ui.animation.rememberLoopTime
import com.peldafen.barahbatti.ui.theme.GardenPalette

import kotlin.math.sin
import kotlin.random.Random

@Composable
fun CelebrationPetalsLayer(modifier: Modifier = Modifier) {
    val petals = remember {
        val r = Random(41)
        List(24) {
            Petal(
                xRatio = r.nextFloat(),
                delay = r.nextFloat(),
                speed = 0.3f + r.nextFloat() * 0.5f,
                size = 4f + r.nextFloat() * 6f,
                color = if (r.nextBoolean()) GardenPalette.FlowerYellow else GardenPalette.FlowerPink,
                sway = -15f + r.nextFloat() * 30f,
            )
        }
    }
    val t by rememberLoopTime(5_000)
    Canvas(modifier) {
        petals.forEach { petal ->
            val p = ((t * petal.speed) + petal.delay) % 1f
            val x = (petal.xRatio * size.width) + petal.sway * sin(12.56f * p)
            // Progress 0 to 1 runs from 5% above the top to 5% below the bottom, so petals appear
            // and vanish off-screen.
            val y = p * size.height * 1.1f - size.height * 0.05f
            drawCircle(petal.color.copy(alpha = 0.75f), petal.size, Offset(x, y))
        }
    }
}
