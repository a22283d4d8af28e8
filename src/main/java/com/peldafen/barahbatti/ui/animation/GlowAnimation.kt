/*
 * Turns one endlessly reversing, eased phase into a glow alpha and radius scale, and separately
 * paints a glow as concentric translucent circles; the two functions share no state, so a caller
 * may pass the pulse values into the drawing.
 */
package com.peldafen.barahbatti.ui.animation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Provides a repeating pulse state for glow effects.
 */
@Composable
fun rememberGlowPulse(
    durationMs: Int = 2000,
    minAlpha: Float = 0.2f,
    maxAlpha: Float = 0.55f,
    minRadius: Float = 0.95f,
    maxRadius: Float = 1.08f,
    label: String = "glowPulse"
): GlowPulseState {
    val transition = rememberInfiniteTransition(label = label)
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMs, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowPhase"
    )
    // With the defaults, phase 0.5 gives alpha 0.2 + 0.35 × 0.5 = 0.375; Reverse mode sweeps both
    // values from min to max and back.
    val alpha = minAlpha + (maxAlpha - minAlpha) * phase
    val radiusScale = minRadius + (maxRadius - minRadius) * phase
    return GlowPulseState(alpha = alpha, radiusScale = radiusScale)
}

/**
 * Draws a soft, layered glow.
 */
fun DrawScope.drawSoftGlow(
    center: Offset,
    radius: Float,
    color: Color,
    intensity: Float = 1f,
    layers: Int = 3
) {
    // Zero or negative intensity draws nothing, and so do zero layers, since the range is then
    // empty.
    if (intensity <= 0f) return
    for (i in 0 until layers) {
        // For 3 layers t is 1/3, 2/3 and 1, so the radii grow outward up to 1.35 × radius.
        val t = (i + 1).toFloat() / layers
        val layerRadius = radius * (1f + t * 0.35f)
        // Alphas of 0.35, 0.27 and 0.19 fade outward; from layer index 4 the 0.05 floor applies.
        val layerAlpha = intensity * (0.35f - i * 0.08f).coerceAtLeast(0.05f)
        drawCircle(
            color = color.copy(alpha = layerAlpha),
            radius = layerRadius,
            center = center
        )
    }
}
