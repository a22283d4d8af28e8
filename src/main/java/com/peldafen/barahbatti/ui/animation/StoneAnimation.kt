/*
 * Provides motion math and drawing helpers for board stones. The motion helpers turn a progress
 * value t into a position or scale and draw nothing themselves. The DrawScope routines paint a
 * layered stone, a crack effect and an outward leaf burst. Both effects take their own progress
 * value and draw nothing once it reaches 1.
 */
package com.peldafen.barahbatti.ui.animation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.peldafen.barahbatti.game.model.Stone
import com.peldafen.barahbatti.ui.theme.GardenPalette

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Arc offset for a hop: sine-shaped lift perpendicular to the move, peaking at [peakHeight]. */
fun moveArcOffset(
    from: Offset,
    to: Offset,
    t: Float,
    peakHeight: Float,
): Offset {
    // This is the straight-line point. At t = 0 and t = 1 the sine lift is zero, so the hop starts
    // and ends exactly on from and to.
    val linearX = from.x + (to.x - from.x) * t
    val linearY = from.y + (to.y - from.y) * t
    // Perpendicular direction for arc lift
    val dx = to.x - from.x
    val dy = to.y - from.y
    val len = kotlin.math.sqrt(dx * dx + dy * dy)
    // A zero-length move would divide by zero when normalising, so it returns the unlifted point
    // instead.
    if (len == 0f) return Offset(linearX, linearY)
    // Rotating the unit direction gives the perpendicular (-dy, dx). For example, from (0,0) to
    // (10,0) with t = 0.5 and peakHeight 4 gives base (5,0), perpendicular (0,1) and lift 4, so
    // the result is (5,4).
    val perpX = -dy / len
    val perpY = dx / len
    val arcOffset = sin(t * PI).toFloat() * peakHeight
    return Offset(linearX + perpX * arcOffset, linearY + perpY * arcOffset)
}

/** Soft bounce scale as stone lands (last ~15% of move). */
fun landingBounceScale(t: Float): Float {
    if (t < 0.85f) return 1f
    // This maps t from 0.85..1 onto 0..1. For example, t = 0.925 gives settleT 0.5 and a scale of
    // 1.06, and t = 1 returns to exactly 1.
    val settleT = ((t - 0.85f) / 0.15f).coerceIn(0f, 1f)
    return 1f + sin(settleT * PI).toFloat() * 0.06f
}

/**
 * pressed is checked first, so a pressed stone gets 1.12 whether or not it is selected.
 */
fun selectionScale(isSelected: Boolean, pressed: Boolean = false): Float = when {
    pressed -> 1.12f
    isSelected -> 1.08f
    else -> 1f
}

fun DrawScope.drawStonePolished(
    stone: Stone,
    center: Offset,
    stoneRadius: Float,
    appear: Float,
    isSelected: Boolean,
    finalScale: Float,
    currentPlayer: Int,
    glowEnabled: Boolean = true,
) {
    // Stones whose player differs from currentPlayer are drawn at 82% opacity. appear multiplies
    // into the result, so every layer fades in together.
    val playerAlpha = if (stone.player == currentPlayer) 1f else 0.82f
    val alpha = appear * playerAlpha
    // Every radius below derives from this value, so finalScale enlarges the shadows and glow
    // along with the stone.
    val radius = stoneRadius * finalScale

    // Stacked soft shadows
    drawCircle(
        color = Color.Black.copy(alpha = 0.42f * alpha),
        radius = radius * 1.12f,
        center = Offset(center.x + 3f, center.y + 5f),
    )
    // Layers are painted in order, so each later circle covers the earlier ones.
    drawCircle(
        color = Color.Black.copy(alpha = 0.15f * alpha),
        radius = radius * 1.25f,
        center = Offset(center.x + 1f, center.y + 3f),
    )

    // The glow and halo appear only for a selected stone, and glowEnabled can turn them off.
    if (isSelected && glowEnabled) {
        drawSoftGlow(
            center = center,
            radius = radius * 1.5f,
            color = GardenPalette.LeafGreen,
            intensity = 0.55f * alpha,
        )
        drawCircle(
            color = GardenPalette.PrimaryGreen.copy(alpha = 0.25f * alpha),
            radius = radius * 1.6f,
            center = center,
        )
    }

    // Player 1 gets the obsidian gradient and any other value gets brass. The gradient centre sits
    // up-left and its radius reaches past the rim, so the darker stops fall toward the lower
    // right.
    when (stone.player) {
        1 -> drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    GardenPalette.ObsidianHighlight.copy(alpha = alpha),
                    GardenPalette.ObsidianMid.copy(alpha = alpha),
                    GardenPalette.ObsidianDark.copy(alpha = alpha),
                ),
                center = Offset(center.x - radius * 0.35f, center.y - radius * 0.35f),
                radius = radius * 1.35f,
            ),
            radius = radius,
            center = center,
        )
        else -> drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    GardenPalette.BrassHighlight.copy(alpha = alpha),
                    GardenPalette.BrassMid.copy(alpha = alpha),
                    GardenPalette.BrassDeep.copy(alpha = alpha),
                    GardenPalette.DarkWoodBorder.copy(alpha = alpha * 0.8f),
                ),
                center = Offset(center.x - radius * 0.28f, center.y - radius * 0.28f),
                radius = radius * 1.35f,
            ),
            radius = radius,
            center = center,
        )
    }

    // Specular highlight
    drawCircle(
        color = Color.White.copy(alpha = if (stone.player == 1) 0.55f * alpha else 0.65f * alpha),
        radius = radius * 0.18f,
        center = Offset(center.x - radius * 0.38f, center.y - radius * 0.38f),
    )
    // Rim light
    drawCircle(
        color = Color.White.copy(alpha = 0.12f * alpha),
        radius = radius * 0.95f,
        center = center,
        style = Stroke(width = radius * 0.04f),
    )

    // Material detail
    when (stone.player) {
        2 -> {
            drawCircle(
                color = Color.White.copy(alpha = 0.22f * alpha),
                radius = radius * 0.09f,
                center = Offset(center.x + radius * 0.22f, center.y + radius * 0.18f),
            )
            drawCircle(
                color = GardenPalette.BrassHighlight.copy(alpha = 0.15f * alpha),
                radius = radius * 0.7f,
                center = Offset(center.x + radius * 0.1f, center.y + radius * 0.1f),
                style = Stroke(width = radius * 0.03f),
            )
        }
        else -> {
            drawCircle(
                color = GardenPalette.ObsidianHighlight.copy(alpha = 0.08f * alpha),
                radius = radius * 0.65f,
                center = Offset(center.x + radius * 0.05f, center.y + radius * 0.05f),
                style = Stroke(width = radius * 0.025f),
            )
        }
    }
}

fun DrawScope.drawCrack(
    center: Offset,
    radius: Float,
    progress: Float,
) {
    // Progress at or beyond either end draws nothing, so a crack that is finished or not yet
    // started leaves no trace.
    if (progress <= 0f || progress >= 1f) return
    // Opacity rises to 0.8 at progress 0.5 and falls back to zero, while the lines keep
    // lengthening toward 90% of radius.
    val crackAlpha = sin(progress * PI).toFloat() * 0.8f
    val crackColor = GardenPalette.LeafGreen.copy(alpha = crackAlpha)
    val lines = 4
    for (i in 0 until lines) {
        // Lines are spaced 72 degrees apart, starting at 15 degrees
        val rad = (i * 72f + 15f) * PI / 180.0
        val len = 0.9f * radius * progress
        val endX = center.x + cos(rad).toFloat() * len
        val endY = center.y + sin(rad).toFloat() * len
        drawLine(
            color = crackColor,
            start = center,
            end = Offset(endX, endY),
            strokeWidth = 1.5f,
        )
    }
}

fun DrawScope.drawLeafBurst(
    center: Offset,
    radius: Float,
    progress: Float,
    color: Color,
) {
    if (progress >= 1f) return
    val alpha = (1f - progress).coerceIn(0f, 1f)
    val leaves = 8
    for (i in 0 until leaves) {
        // There are eight leaves spaced 45° apart, and the first one points along +x.
        val angle = (360f / leaves) * i * PI / 180.0
        // For example, progress 0.5 places each leaf 1.1r out with leafW 0.28r and draws it at
        // alpha 0.5 × 0.75 = 0.375.
        val dist = radius * 2.2f * progress
        val px = center.x + cos(angle).toFloat() * dist
        val py = center.y + sin(angle).toFloat() * dist
        val leafW = radius * 0.35f * (1f - progress * 0.4f)
        val leafH = leafW * 0.55f
        // Offsetting by leafW and half of leafH centres the 2·leafW by leafH oval on (px, py).
        drawOval(
            color = color.copy(alpha = alpha * 0.75f),
            topLeft = Offset(px - leafW, py - leafH * 0.5f),
            size = Size(leafW * 2f, leafH),
        )
    }
}
