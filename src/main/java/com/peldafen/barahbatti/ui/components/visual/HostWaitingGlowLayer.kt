/*
 * Draws a faint background image and, when animate is true, a pulsing radial glow over it. An
 * infinite transition drives one alpha value that sweeps linearly between 0.2 and 0.6 and back,
 * and the Canvas reads it on each frame to tint a circle centred slightly above the middle.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

import com.peldafen.barahbatti.ui.theme.GardenPalette

@Composable
fun HostWaitingGlowLayer(
    modifier: Modifier = Modifier,
    animate: Boolean = true
) {
    val infinite = rememberInfiniteTransition(label = "hostGlow")
    // One full pulse takes 3600 ms: 1800 ms up from 0.2 to 0.6, then 1800 ms back down, because
    // Reverse mirrors each cycle.
    val glow by infinite.animateFloat(
        initialValue = 0.2f,
        targetValue = 0.6f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowAlpha"
    )

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // This is drawn first and at 35% opacity, so the glow Canvas is layered on top of the
        // image.
        GeneratedVisualAsset(
            asset = GardenAsset.HostWaiting,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.35f
        )
        if (animate) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The radius scales with width only, so on a 400 px wide layer the glow reaches
                // 140 px from its centre.
                val glowRadius = size.width * 0.35f
                // The gradient and the circle share one centre and radius, so the fade to
                // transparent ends at the circle's edge; the green stop stays at 30% of the brass
                // alpha, for example 0.18 when glow is 0.6.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            GardenPalette.BrassHighlight.copy(alpha = glow),
                            GardenPalette.LeafGreen.copy(alpha = glow * 0.3f),
                            Color.Transparent
                        ),
                        center = Offset(size.width * 0.5f, size.height * 0.45f),
                        radius = glowRadius
                    ),
                    radius = glowRadius,
                    center = Offset(size.width * 0.5f, size.height * 0.45f)
                )
            }
        }
    }
}
