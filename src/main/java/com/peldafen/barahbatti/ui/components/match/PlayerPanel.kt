/*
 * Draws one player's status card for a match screen: an icon, the player's name and a count of
 * remaining pieces. PlayerPanel is the only public function here. It shows AiAvatarIcon when isAi
 * is true and StoneIcon otherwise. Every turn-related effect keys off isCurrentTurn: the pulse,
 * glow, border, background strength, dot and bold name. The two looping animations share one
 * transition and only visibly move on the current turn. The count line crossfades each time
 * pieceCount changes.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * isBlack picks both the stone gradient and the colour of the count line. isAi replaces the stone
 * icon entirely, but isBlack still tints the count text.
 */
@Composable
fun PlayerPanel(
    playerName: String,
    pieceCount: Int,
    colorLabel: String,
    isBlack: Boolean,
    isCurrentTurn: Boolean,
    isAi: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The transition loops for as long as the panel stays composed. When isCurrentTurn is false,
    // each animation's target equals its start, so the values hold still instead of stopping.
    val infiniteTransition = rememberInfiniteTransition(label = "playerPanel")
    // Scales from 1 to 1.02 over 1400 ms and back (Reverse), a 2800 ms full cycle. On a 300
    // dp-wide panel that is a growth of 6 dp.
    val breatheScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (isCurrentTurn) 1.02f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breathe"
    )
    // Swings between 0.12 and 0.28 over 1200 ms. Its period differs from the scale's 1400 ms, so
    // the glow and the pulse drift out of step.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.12f,
        targetValue = if (isCurrentTurn) 0.28f else 0.12f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Reverse
        ),
        label = "playerGlow"
    )

    // Modifier order matters here. scale enlarges everything after it. drawBehind paints the glow
    // beneath the border and background. padding comes last so it insets only the Row, not the
    // border or background.
    Box(
        modifier = modifier
            .scale(if (isCurrentTurn) breatheScale else 1f)
            .drawBehind {
                // The glow's alpha is 0.28 × glowAlpha, so it stays faint, ranging from about
                // 0.034 (0.28 × 0.12) to about 0.078 (0.28 × 0.28). With no size given, the rect
                // fills the whole panel.
                if (isCurrentTurn) {
                    drawRoundRect(
                        color = GardenPalette.LeafGreen.copy(alpha = 0.28f * glowAlpha),
                        cornerRadius = CornerRadius(12.dp.toPx(), 12.dp.toPx())
                    )
                }
            }
            .border(
                width = if (isCurrentTurn) 1.5.dp else 1.dp,
                color = if (isCurrentTurn) {
                    GardenPalette.LeafGreen.copy(alpha = 0.72f)
                } else {
                    GardenPalette.DarkWoodBorder.copy(alpha = 0.3f)
                },
                shape = RoundedCornerShape(12.dp)
            )
            .background(
                color = GardenPalette.GlassGreenDark.copy(
                    alpha = if (isCurrentTurn) 0.62f else 0.42f
                ),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // Lays out the icon first, then the text column, with 8 dp between them.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Color indicator
            if (isAi) {
                AiAvatarIcon()
            } else {
                StoneIcon(isBlack = isBlack)
            }

            // weight(1f) gives the text column whatever width the 28 dp icon leaves. This lets
            // long names ellipsize instead of widening the Row.
            Column(modifier = Modifier.weight(1f)) {
                // Player name with turn indicator dot
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The dot is only composed on the current turn. When it appears, the name
                    // shifts right by the 8 dp dot plus 6 dp spacing.
                    if (isCurrentTurn) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    GardenPalette.LeafGreen,
                                    CircleShape
                                )
                        )
                    }
                    // weight(1f, fill = false) caps the name at the leftover width but lets a
                    // short name keep its natural width. maxLines = 1 and softWrap = false make an
                    // over-long name end in an ellipsis.
                    Text(
                        text = playerName,
                        color = if (isCurrentTurn) TextWhite else TextWhite.copy(alpha = 0.7f),
                        fontWeight = if (isCurrentTurn) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                }

                // Piece count
                AnimatedContent(
                    targetState = pieceCount,
                    transitionSpec = {
                        fadeIn(tween(200)) togetherWith fadeOut(tween(200))
                    },
                    label = "pieceCount"
                ) { count ->
                    Text(
                        text = "$colorLabel Remaining: $count",
                        color = if (isBlack) TextWhite.copy(alpha = 0.85f)
                            else GardenPalette.BrassHighlight.copy(alpha = 0.9f),
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

/**
 * Uses the same 28 dp circle size as StoneIcon, so switching isAi doesn't change the Row's layout.
 * The gradient runs from LeafGreen at the centre to DarkWoodBorder at the edge.
 */
@Composable
private fun AiAvatarIcon(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(28.dp)
            .background(
                Brush.radialGradient(
                    listOf(
                        GardenPalette.LeafGreen,
                        GardenPalette.PrimaryGreen,
                        GardenPalette.DarkWoodBorder
                    )
                ),
                CircleShape
            )
    ) {
        // A central dot surrounded by five smaller dots
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // The radius is 22% of the shorter side. At 28 dp that is about 6.16 dp, and each
            // small dot, at 0.35r, is about 2.16 dp.
            val r = size.minDimension * 0.22f
            val dotColor = GardenPalette.DarkWoodBorder
            // The large central dot, drawn first so the small dots paint over it in the same
            // colour.
            drawCircle(color = dotColor, radius = r, center = androidx.compose.ui.geometry.Offset(cx, cy))
            // Two small dots sit above centre, at ±0.6r horizontally and 0.5r up.
            drawCircle(
                color = dotColor,
                radius = r * 0.35f,
                center = androidx.compose.ui.geometry.Offset(cx - r * 0.6f, cy - r * 0.5f)
            )
            drawCircle(color = dotColor, radius = r * 0.35f, center = androidx.compose.ui.geometry.Offset(cx + r * 0.6f, cy - r * 0.5f))
            // Three small dots sit in a row 0.65r below centre, at horizontal offsets of -0.6r, 0
            // and +0.6r.
            drawCircle(color = dotColor, radius = r * 0.35f, center = androidx.compose.ui.geometry.Offset(cx, cy + r * 0.65f))
            drawCircle(color = dotColor, radius = r * 0.35f, center = androidx.compose.ui.geometry.Offset(cx - r * 0.6f, cy + r * 0.65f))
            drawCircle(color = dotColor, radius = r * 0.35f, center = androidx.compose.ui.geometry.Offset(cx + r * 0.6f, cy + r * 0.65f))
        }
    }
}

/**
 * radialGradient with no centre or radius uses the box centre and half its shorter side. The
 * highlight colour therefore sits in the middle and fades to the dark colour at the rim.
 */
@Composable
private fun StoneIcon(isBlack: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(28.dp)
            .background(
                brush = if (isBlack) {
                    Brush.radialGradient(
                        listOf(
                            GardenPalette.ObsidianHighlight,
                            GardenPalette.ObsidianMid,
                            GardenPalette.ObsidianDark
                        )
                    )
                } else {
                    Brush.radialGradient(
                        listOf(
                            GardenPalette.BrassHighlight,
                            GardenPalette.BrassMid,
                            GardenPalette.BrassDeep
                        )
                    )
                },
                shape = CircleShape
            )
    )
}
