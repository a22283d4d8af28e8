/*
 * Draws twelve leaf shapes on a Canvas, each falling, swaying sideways, spinning and pulsing in
 * opacity, all driven by the single looping value from rememberLoopTime. The leaves are built once
 * inside remember, so recomposition reuses the same list, and each frame only recomputes positions
 * from that value.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform

import com.peldafen.barahbatti.ui.animation.rememberLoopTime
import com.peldafen.barahbatti.ui.theme.GardenPalette

import kotlin.math.sin
import kotlin.random.Random

@Composable
fun FlutteringLeavesLayer(modifier: Modifier = Modifier) {
    val leaves = remember {
        // A fixed seed of 7 gives the same leaf layout on every launch.
        val rng = Random(7)
        List(12) {
            LeafParticle(
                startX = rng.nextFloat(),
                startY = rng.nextFloat(),
                size = 6f + rng.nextFloat() * 10f,
                speed = 0.2f + rng.nextFloat() * 0.4f,
                rotation = rng.nextFloat() * 360f,
                drift = rng.nextFloat() * 40f - 20f
            )
        }
    }
    val progress by rememberLoopTime(8000)
    Canvas(modifier = modifier) {
        for (leaf in leaves) {
            // Taking the remainder by 1.2 instead of 1 lets a leaf fall to 1.2 times the height,
            // past the bottom edge, before it wraps. For example, startY 0.9 with speed 0.5 at
            // progress 0.8 gives 1.3 % 1.2 = 0.1, so the leaf is near the top.
            val y = ((leaf.startY + progress * leaf.speed) % 1.2f) * size.height
            val x = leaf.startX * size.width + leaf.drift * sin(progress * 6.28f)
            // Alpha stays between 0.1 and 0.6, and rotation acts as a per-leaf phase offset.
            val alpha = 0.35f + sin(progress * 12.56f + leaf.rotation) * 0.25f
            val angle = leaf.rotation + progress * 180f
            withTransform({
                // The pivot is the leaf's own base point, so it spins in place.
                rotate(angle, pivot = Offset(x, y))
            }) {
                // Two quadratic curves run out to 1.6 times the size and back, with control points
                // 0.3 times the size above and below, forming a pointed leaf.
                val path = Path().apply {
                    moveTo(x, y)
                    quadraticTo(x + leaf.size, y - leaf.size * 0.3f, x + leaf.size * 1.6f, y)
                    quadraticTo(x + leaf.size, y + leaf.size * 0.3f, x, y)
                    close()
                }
                drawPath(path, GardenPalette.LeafGreen.copy(alpha = alpha))
            }
        }
    }
}
