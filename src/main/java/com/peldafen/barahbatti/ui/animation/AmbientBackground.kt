/*
 * Paints a layered garden backdrop: a vertical gradient fills a Box, one Canvas draws static and
 * animated shapes over it, and an optional pollen layer is stacked on top. Every scattered element
 * comes from a Random with a fixed seed inside remember. The layout is therefore the same each
 * time, and it is stored as ratios that are scaled by the canvas size at draw time. The rayAngle,
 * leafPhase and time values drive the motion. The detected DeviceTier decides whether the sun rays
 * and pink flash appear and how much pollen is created, and two flags decide whether the pollen
 * layer is shown at all.
 */
package com.peldafen.barahbatti.ui.animation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.utils.DeviceTier
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Garden ambient background with drifting leaves, soft blossoms,
 * stream reflection, and warm sunlight glow.
 */
@Composable
fun AmbientBackground(
    modifier: Modifier = Modifier,
    showParticles: Boolean = true
) {
    val context = LocalContext.current
    // The tier is detected on first composition only and reused afterwards, since remember has no
    // keys here.
    val tier = remember { DeviceTier.detect(context) }
    val settings = LocalPolishSettings.current

    // Seed 11 fixes the layout. Even indices land in the left strip (0–0.15 of the width) and odd
    // ones in the right strip (0.85–1.0), so the leaves hug the side edges; for example, index 0
    // with a draw of 0.4 gives xRatio 0.06. Size runs from 8 to 26 px and speed from 0.05 to 0.25.
    val leaves = remember {
        val rng = Random(11)
        List(24) {
            GardenLeaf(
                xRatio = if (it % 2 == 0) rng.nextFloat() * 0.15f else 0.85f + rng.nextFloat() * 0.15f,
                yRatio = rng.nextFloat(),
                size = 8f + rng.nextFloat() * 18f,
                rotation = rng.nextFloat() * 360f,
                speed = 0.05f + rng.nextFloat() * 0.2f
            )
        }
    }
    // The coin flip is drawn before the float inside the if, and every call consumes the
    // generator. Reordering these calls would change every blossom after it. Blossoms sit in the
    // top or bottom 12% band, with a radius of 2–6 px.
    val flowers = remember {
        val rng = Random(23)
        List(16) {
            GardenFlower(
                xRatio = rng.nextFloat(),
                yRatio = if (rng.nextBoolean()) rng.nextFloat() * 0.12f else 0.88f + rng.nextFloat() * 0.12f,
                radius = 2f + rng.nextFloat() * 4f,
                color = if (rng.nextBoolean()) GardenPalette.FlowerPink else GardenPalette.FlowerYellow
            )
        }
    }
    // Each Triple holds an x ratio, a y ratio and a radius of 3–9 px, placed anywhere on screen.
    val pebbles = remember {
        val rng = Random(31)
        List(10) { Triple(rng.nextFloat(), rng.nextFloat(), 3f + rng.nextFloat() * 6f) }
    }

    val rays = rememberInfiniteTransition(label = "gardenAmbient")
    // The angle runs linearly from 0 to 360 over 45 s and then restarts. Because 360° matches 0°,
    // the jump back is invisible.
    val rayAngle by rays.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(45000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sunRays"
    )
    // This one value drives both the sideways sway and the growing spin of every leaf.
    val leafPhase by rememberLoopTime(18000)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        GardenPalette.SkyBlue,
                        Color(0xFFB8E8C8),
                        GardenPalette.LeafGreen.copy(alpha = 0.32f),
                        GardenPalette.PrimaryGreen.copy(alpha = 0.58f)
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Shapes are drawn in order, so each one paints over the ones before it: glow, canopy,
        // stream, rays, leaves, blossoms, then pebbles.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Warm sunlight glow
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.12f),
                        Color.Transparent
                    ),
                    center = Offset(size.width * 0.5f, size.height * 0.15f),
                    radius = size.width * 0.55f
                )
            )

            // Tree canopy silhouette (fixed background shapes)
            repeat(5) { i ->
                val x = size.width * (0.05f + i * 0.1f)
                // The canopy heights step by 0.04 of the height, giving 0.02, 0.06 and so on up to
                // 0.18. Each oval box covers only the top 10% of the height.
                val canopyY = size.height * (0.02f + i * 0.04f)
                drawOval(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            GardenPalette.LeafGreen.copy(alpha = 0.1f),
                            GardenPalette.PrimaryGreen.copy(alpha = 0.06f),
                            Color.Transparent
                        ),
                        center = Offset(size.width * (0.2f + i * 0.15f), canopyY),
                        radius = size.width * 0.18f
                    ),
                    topLeft = Offset(x, 0f),
                    size = Size(size.width * 0.22f, size.height * 0.1f)
                )
            }

            // Stream reflection near bottom
            val streamPath = Path().apply {
                // The curve enters at 92% height on the left, dips and rises through two quadratic
                // segments, and leaves at 90% on the right. The lines below then close it along
                // the bottom edge, so the fill covers the band under the curve.
                moveTo(0f, size.height * 0.92f)
                quadraticTo(
                    size.width * 0.3f, size.height * 0.88f,
                    size.width * 0.6f, size.height * 0.94f
                )
                quadraticTo(
                    size.width * 0.9f, size.height * 0.98f,
                    size.width, size.height * 0.9f
                )
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                close()
            }
            // With no start or end given, Compose runs the linear gradient from the top-left to
            // the bottom-right of the draw area.
            drawPath(
                path = streamPath,
                brush = Brush.linearGradient(
                    colors = listOf(
                        GardenPalette.StreamBlue.copy(alpha = 0.15f),
                        GardenPalette.SkyBlue.copy(alpha = 0.25f),
                        GardenPalette.StreamBlue.copy(alpha = 0.1f)
                    )
                )
            )

            // Rotating sunray beams (decorative)
            if (tier.glowEnabled) {
                // The pivot matches the beam apex at (0.2w, 0.1h), so the beams swing around the
                // sun point. The −30° shifts where the sweep starts.
                rotate(degrees = rayAngle - 30f, pivot = Offset(size.width * 0.2f, size.height * 0.1f)) {
                    repeat(2) { i ->
                        val cx = size.width * 0.2f
                        val cy = size.height * 0.1f
                        // Each beam fans out wider from the sun toward the top edge
                        val spread = i * 0.03f + 0.06f
                        drawPath(
                            path = Path().apply {
                                moveTo(cx, cy)
                                lineTo(cx - size.width * spread, 0f)
                                lineTo(size.width * spread + cx, 0f)
                                close()
                            },
                            color = Color.White.copy(alpha = 0.06f - i * 0.02f)
                        )
                    }
                }
            }

            // Edge leaves
            leaves.forEach { leaf ->
                val sway = sin(leafPhase * 6.28f * leaf.speed + leaf.rotation) * 8f
                val x = leaf.xRatio * size.width + sway
                val y = leaf.yRatio * size.height
                // The spin grows by 20° per unit of leafPhase on top of each leaf's own starting
                // angle.
                val rot = leaf.rotation + leafPhase * 20f
                rotate(degrees = rot, pivot = Offset(x, y)) {
                    // The oval is 2·size wide and size tall and is centred on the pivot, so it
                    // turns in place rather than orbiting.
                    drawOval(
                        color = GardenPalette.LeafGreen.copy(alpha = 0.16f),
                        topLeft = Offset(x - leaf.size, y - leaf.size * 0.5f),
                        size = Size(leaf.size * 2f, leaf.size)
                    )
                }
            }

            // Soft blossoms
            flowers.forEach { flower ->
                drawCircle(
                    color = flower.color.copy(alpha = 0.5f),
                    radius = flower.radius,
                    center = Offset(flower.xRatio * size.width, flower.yRatio * size.height)
                )
            }

            // Pebbles
            pebbles.forEach { (xr, yr, r) ->
                drawCircle(
                    color = Color(0xFF5A5A5A).copy(alpha = 0.25f),
                    radius = r,
                    center = Offset(size.width * xr, size.height * yr)
                )
            }
        }

        // Both flags must be true. Because the layer comes after the Canvas inside the Box, it
        // draws above all the background shapes.
        if (showParticles && settings.particlesEnabled) {
            GardenParticleLayer(tier = tier)
        }
    }
}

@Composable
private fun GardenParticleLayer(tier: DeviceTier) {
    // The count uses integer division: a cap of 30 gives 10 grains, and a cap below 3 gives none.
    // The list is built once, so a different tier passed in later does not resize it.
    val pollen = remember {
        val rng = Random(7)
        val count = tier.particleCap / 3
        List(count) {
            // The third value is the grain radius, from 0.3 to 1.8 px.
            Triple(rng.nextFloat(), rng.nextFloat(), 0.3f + rng.nextFloat() * 1.5f)
        }
    }
    val time by rememberLoopTime(15000)
    Canvas(modifier = Modifier.fillMaxSize()) {
        // 6.28 is close to 2π, so t adds one full sine period per loop.
        val t = time * 6.28f
        pollen.forEach { (xr, yr, r) ->
            val sway = sin(xr * 10f + t) * 15f
            // Wrap positions so pollen drifting off one edge reappears on the other
            val x = (size.width * xr + sway).mod(size.width)
            // The vertical drift is ±12 px at 0.7 of the horizontal rate. Its phase comes from yr,
            // so grains bob out of step with each other.
            val y = (size.height * yr + cos(t * 0.7f + yr * 8f) * 12f).mod(size.height)
            drawCircle(
                color = GardenPalette.FlowerYellow.copy(alpha = 0.2f),
                radius = r,
                center = Offset(x, y)
            )
        }
        // time % 1 stays in [0, 1), so the integer is 0–99. The check passes at 0, 1, 40, 41, 80 and
        // 81: six of 100 steps, each about 150 ms of the 15 s loop. The pink flash therefore shows
        // three times per loop, briefly each time.
        if (tier.glowEnabled && (time % 1f * 100).toInt() % 40 < 2) {
            // The flash centre wanders around (0.7w, 0.3h): ±30 px horizontally and ±20 px
            // vertically, with the vertical motion at half the rate.
            val fx = size.width * 0.7f + sin(t) * 30f
            val fy = size.height * 0.3f + cos(t * 0.5f) * 20f
            drawCircle(
                color = GardenPalette.FlowerPink.copy(alpha = 0.15f),
                radius = 8f,
                center = Offset(fx, fy)
            )
        }
    }
}
