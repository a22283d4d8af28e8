/*
 * Draws the match heads-up display as one rounded, translucent green bar. The Black player's panel
 * sits on the left and the Gold player's panel on the right. Between them is a center column with
 * the title plaque, the turn status, the turn number and the match clock. Everything shown comes
 * from the single MatchUiState passed in, so a new state redraws the bar. The only state held here
 * is a looping glow animation. The center texts cross-fade through AnimatedContent whenever their
 * displayed value changes.
 */
package com.peldafen.barahbatti.ui.components.match

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.game.session.MatchUiState
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite
import com.peldafen.barahbatti.ui.theme.WoodDark

// ─────────────────────────── MatchHud ────────────────────────────────────────

@Composable
fun MatchHud(
    state: MatchUiState,
    modifier: Modifier = Modifier
) {
    // The transition runs for as long as the HUD stays in composition. glowAlpha moves from 0.08
    // to the target over 900 ms, then back again, because the repeat mode is Reverse.
    val infiniteTransition = rememberInfiniteTransition(label = "hudGlow")
    // The target depends on aiThinking, so the pulse swings up to 0.20 while the computer is
    // thinking and only to 0.12 otherwise, giving a visibly stronger glow.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue  = 0.08f,
        targetValue   = if (state.aiThinking) 0.20f else 0.12f,
        animationSpec = infiniteRepeatable(
            animation  = tween(900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowAlpha"
    )

    // The first matching branch wins, so the order matters. aiThinking overrides everything,
    // network checks run before AI checks, and the Black/Gold fallbacks are reached only when
    // neither match flag is set. Example: a network match with currentPlayer 2 and localPlayerId 1
    // gives "Opponent Turn", while a local match with currentPlayer 2 gives "Gold Turn". Any
    // currentPlayer other than 1 falls through to Gold.
    val turnStatusText = when {
        state.aiThinking -> "Computer Thinking..."
        // While waitingForOpponent is set, the opponent's turn is shown even when currentPlayer
        // equals the local player.
        state.isNetworkMatch && state.waitingForOpponent -> "Opponent Turn"
        state.isNetworkMatch && state.currentPlayer != state.localPlayerId -> "Opponent Turn"
        // In an AI match, the human's turn is recognised only by matching humanPlayerId. Every
        // other player is reported as the computer.
        state.isAiMatch && state.currentPlayer == state.humanPlayerId -> "Your Turn"
        state.isAiMatch -> "Computer Turn"
        state.currentPlayer == 1 -> "Black Turn"
        else -> "Gold Turn"
    }

    // Modifier order decides what each step affects. The outer padding comes first, so the glow,
    // border and background are all inset by it. The graphicsLayer sits before the drawing steps,
    // so its blur applies to everything drawn inside it, including the glow, the background and
    // all child text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .graphicsLayer {
                // RenderEffect.createBlurEffect exists only from API 31 (S). Older devices skip
                // the blur entirely and render the HUD unsoftened. The 0.6 px radius only slightly
                // softens edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val blurEffect = RenderEffect.createBlurEffect(0.6f, 0.6f, Shader.TileMode.CLAMP)
                    renderEffect = blurEffect.asComposeRenderEffect()
                }
            }
            .drawBehind {
                // The fill alpha is glowAlpha scaled by 0.20, so it ranges from 0.016 (0.08 × 0.2)
                // up to 0.024 when idle or 0.04 while the AI thinks. glowAlpha is read inside the
                // draw lambda, so each animation frame only needs a redraw.
                drawRoundRect(
                    color        = GardenPalette.LeafGreen.copy(alpha = glowAlpha * 0.20f),
                    cornerRadius = CornerRadius(16.dp.toPx())
                )
            }
            .border(
                width = 1.5.dp,
                color = GardenPalette.DarkWoodBorder.copy(alpha = 0.5f),
                shape = RoundedCornerShape(16.dp)
            )
            .background(
                color  = GardenPalette.GlassGreen.copy(alpha = 0.84f),
                shape  = RoundedCornerShape(16.dp)
            )
            .padding(vertical = 4.dp)
    ) {
        // The signal label appears only when signalLevel is non-null. Because it is aligned TopEnd
        // in the Box rather than placed in the Row, it overlays the content and can sit on top of
        // the Gold panel instead of taking space.
        state.signalLevel?.let { signal ->
            Text(
                text = "${signal.emoji()} ${signal.label()}",
                modifier = Modifier.align(Alignment.TopEnd).padding(end = 12.dp, top = 4.dp),
                style = MaterialTheme.typography.labelSmall,
                color = GardenPalette.WoodLight,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The weights 1 : 1.2 : 1 split the padded width, giving the center column 1.2 / 3.2 =
        // 37.5 %. Each panel is highlighted only when currentPlayer matches its side (1 for Black,
        // 2 for Gold) and waitingForOpponent is false, so neither panel is marked while waiting.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment    = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Black player panel (left)
            PlayerPanel(
                playerName  = state.blackProfile.name,
                pieceCount  = state.blackPieces,
                colorLabel  = "Black",
                isBlack     = true,
                isCurrentTurn = state.currentPlayer == 1 && !state.waitingForOpponent,
                isAi        = state.blackProfile.isAi,
                modifier    = Modifier.weight(1f)
            )

            // Center column
            Column(
                modifier          = Modifier
                    .weight(1.2f)
                    .padding(horizontal = 8.dp),
                horizontalAlignment  = Alignment.CenterHorizontally,
                verticalArrangement  = Arrangement.spacedBy(4.dp)
            ) {
                // The title plaque uses a vertical wood gradient running from light at the top to
                // the dark border colour at the bottom. The border and the padding are applied
                // inside the same rounded 8 dp shape.
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    GardenPalette.WoodLight,
                                    GardenPalette.Wood,
                                    GardenPalette.DarkWoodBorder
                                )
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    // The title is kept to a single line with Clip overflow, so a narrow center
                    // column cuts the word off instead of adding an ellipsis.
                    Text(
                        text = "BARAHBATTI",
                        color = GardenPalette.DarkWoodBorder,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        textAlign  = TextAlign.Center,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                        softWrap = false,
                        modifier = Modifier.drawBehind {
                            // Soft light highlight behind the title
                            drawRoundRect(
                                color        = GardenPalette.WoodLight.copy(alpha = 0.3f),
                                cornerRadius = CornerRadius(4.dp.toPx())
                            )
                        }
                    )
                }

                // The AnimatedContent is keyed on the computed string, not on the raw state. A
                // state change that maps to the same text, such as a new currentPlayer still
                // yielding "Opponent Turn", causes no fade. Old and new text fade together over
                // 300 ms.
                AnimatedContent(
                    targetState    = turnStatusText,
                    transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(300)) },
                    label          = "turnStatus"
                ) { status ->
                    Text(
                        text       = status,
                        style      = MaterialTheme.typography.labelSmall,
                        color      = WoodDark,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        softWrap = false
                    )
                }

                // This cross-fade is keyed on turnNumber, so it runs once per turn increment,
                // independently of whether the status text changed.
                AnimatedContent(
                    targetState    = state.turnNumber,
                    transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(300)) },
                    label          = "turnNumber"
                ) { turn ->
                    Text(
                        text  = "Turn $turn",
                        style = MaterialTheme.typography.labelSmall,
                        color = TextWhite,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        softWrap = false
                    )
                }

                // This runs on every change of matchTimeText, so a ticking clock cross-fades on
                // each tick. It uses a shorter 200 ms fade than the other two texts.
                AnimatedContent(
                    targetState    = state.matchTimeText,
                    transitionSpec = {
                        fadeIn(tween(200)) togetherWith fadeOut(tween(200))
                    },
                    label = "matchTime"
                ) { time ->
                    Text(
                        text  = time,
                        style = MaterialTheme.typography.labelSmall,
                        color = GardenPalette.WoodLight,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        softWrap = false
                    )
                }
            }

            // Gold player panel (right)
            PlayerPanel(
                playerName  = state.goldProfile.name,
                pieceCount  = state.goldPieces,
                colorLabel  = "Gold",
                isBlack     = false,
                isCurrentTurn = state.currentPlayer == 2 && !state.waitingForOpponent,
                isAi        = state.goldProfile.isAi,
                modifier    = Modifier.weight(1f)
            )
        }
    }
}
