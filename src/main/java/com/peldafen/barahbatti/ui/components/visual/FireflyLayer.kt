/*
 * Draws ten pulsing fireflies on a canvas. Each fly's anchor, orbit radius and phase are fixed
 * once from a seeded generator. A linear infinite animation sweeps one shared angle from 0 to 6.28
 * every six seconds, and each frame turns that angle into an offset around the anchor and a
 * brightness.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

import com.peldafen.barahbatti.ui.theme.GardenPalette

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

private data class Firefly(val xRatio: Float, val yRatio: Float, val orbit: Float, val phase: Float)

@Composable
fun FireflyLayer(modifier: Modifier = Modifier) {
    val flies = remember {
        val r = Random(19)
        // Each fly's yRatio stays within 0.2 to 0.8 of the height and its orbit within 8 to 28 px.
        List(10) { Firefly(r.nextFloat(), 0.2f + r.nextFloat() * 0.6f, 8f + r.nextFloat() * 20f, r.nextFloat() * 6.28f) }
    }
    val t by rememberInfiniteTransition(label = "fireflies").animateFloat(0f, 6.28f, infiniteRepeatable(tween(6_000, easing = LinearEasing), RepeatMode.Restart), label = "fireflyTime")
    Canvas(modifier) {
        flies.forEach { fly ->
            val cx = size.width * fly.xRatio + cos(t + fly.phase) * fly.orbit
            val cy = size.height * fly.yRatio + sin(t * 0.7f + fly.phase) * fly.orbit * 0.5f
            // Maps the sine's range of -1 to 1 onto a brightness of 0.3 to 1.0. For example, a
            // sine of 0 gives 0.5 × 0.7 + 0.3 = 0.65.
            val glow = (sin(t * 2f + fly.phase) + 1f) / 2f * 0.7f + 0.3f
            // A wide halo at half brightness goes under a small core at full brightness, both at
            // the same centre.
            drawCircle(GardenPalette.FlowerYellow.copy(alpha = glow * 0.5f), 8f, Offset(cx, cy))
            drawCircle(GardenPalette.BrassHighlight.copy(alpha = glow), 3f, Offset(cx, cy))
        }
    }
}
