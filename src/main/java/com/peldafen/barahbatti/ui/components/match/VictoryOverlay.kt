/*
 * Shows a full-screen victory screen: a gradient background, layered celebration art, petals and
 * floating particles sit under a scrollable column holding a spinning winner stone, the title, the
 * winner's name, stat lines and two buttons. One LaunchedEffect drives the reveal in order. It
 * plays the haptic, fades the title in, then springs its scale, then fades each stat line in turn.
 * Because the Animatable values are read during composition, each animation frame recomposes the
 * parts that use them. Stat lines go through a private helper that applies their fade, and match
 * time is rendered as minutes and seconds.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.audio.HapticManager
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.game.model.MatchResult
import com.peldafen.barahbatti.game.model.Stone
import com.peldafen.barahbatti.ui.animation.ParticleLayer
import com.peldafen.barahbatti.ui.animation.ParticleMode
import com.peldafen.barahbatti.ui.animation.drawStonePolished
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite
import com.peldafen.barahbatti.utils.DeviceTier
import kotlinx.coroutines.delay

/**
 * Victory overlay with staged reveals of the title and match stats.
 */
@Composable
fun VictoryOverlay(
    result: MatchResult,
    onPlayAgain: () -> Unit,
    onHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val haptic = LocalHapticFeedback.current
    val polishSettings = LocalPolishSettings.current
    // Rebuilt only when the platform haptic instance changes, so the manager keeps its settings
    // across recompositions.
    val hapticManager = remember(haptic) { HapticManager(haptic) }
    val context = LocalContext.current
    // Detected once per context. The tier sets the particle density and chooses between the image
    // stone and the canvas-drawn stone below.
    val tier = remember(context) { DeviceTier.detect(context) }

    val titleScale = remember { Animatable(0.5f) }
    val titleAlpha = remember { Animatable(0f) }
    // Indices 0 to 5 match the stat lines in order. Index 5 is read only in the non-AI branch.
    val statAlphas = remember { List(6) { Animatable(0f) } }

    val infiniteTransition = rememberInfiniteTransition(label = "winnerRotate")
    // Goes from 0 to 360 degrees over 8000 ms, linear and restarting, so the stone turns steadily
    // at 45 degrees per second with no pause.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(8000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rotation",
    )

    // Keyed on Unit, so the sequence runs once per entry into composition and a new result object
    // does not restart it. Each animateTo suspends until it settles, so the scale spring starts
    // only after the fade has finished. Settings are applied before victory() so the victory
    // haptic uses the current polish settings.
    LaunchedEffect(Unit) {
        hapticManager.updateSettings(polishSettings)
        hapticManager.victory()
        titleAlpha.animateTo(1f, spring())
        titleScale.animateTo(1f, spring())
        statAlphas.forEachIndexed { index, anim ->
            delay(150L * index)
            anim.animateTo(1f, tween(400))
        }
    }

    // Remembered per winner id, so the Stone object is reused across the many rotation-driven
    // recompositions.
    val winnerStone = remember(result.winnerId) { Stone(0, result.winnerId, 0) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        GardenPalette.SkyBlue.copy(alpha = 0.85f),
                        GardenPalette.LeafGreen.copy(alpha = 0.75f),
                        GardenPalette.GrassShadow.copy(alpha = 0.9f),
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        GeneratedVisualAsset(
            asset = GardenAsset.VictoryCelebration,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.4f,
        )
        ThemedAnimatedAsset(
            animation = GardenAnimation.CelebrationPetals,
            modifier = Modifier.fillMaxSize(),
        )
        ParticleLayer(
            mode = ParticleMode.UpwardFloat,
            color = GardenPalette.FlowerYellow,
            deviceTier = tier,
            baseCount = 50,
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The rotate is applied before the scale, so the stone spins the whole time while
            // growing from half size to full as the title spring runs.
            Box(
                modifier = Modifier
                    .size(90.dp)
                    .rotate(rotation)
                    .scale(titleScale.value),
                contentAlignment = Alignment.Center,
            ) {
                // Only this image path fades with titleAlpha. The canvas fallback always draws at
                // full opacity.
                if (tier.glowEnabled) {
                    // Id 1 (Black) shows obsidian, and any other id shows brass, as on the board.
                    GeneratedVisualAsset(
                        asset = if (result.winnerId == 1) {
                            GardenAsset.ObsidianStone
                        } else {
                            GardenAsset.BrassStone
                        },
                        modifier = Modifier.size(80.dp),
                        contentScale = ContentScale.Fit,
                        alpha = titleAlpha.value,
                    )
                } else {
                    // The stone is drawn at the centre of the 80 dp canvas with a radius of 0.35 ×
                    // 80 dp = 28 dp.
                    Canvas(modifier = Modifier.size(80.dp)) {
                        drawStonePolished(
                            winnerStone,
                            Offset(size.width / 2f, size.height / 2f),
                            size.minDimension * 0.35f,
                            1f,
                            false,
                            1f,
                            result.winnerId,
                            false,
                        )
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
            // "You Win" for AI matches, "VICTORY" otherwise
            Text(
                text = if (result.isAiMatch) "You Win" else "VICTORY",
                modifier = Modifier.scale(titleScale.value),
                color = GardenPalette.BrassHighlight.copy(alpha = titleAlpha.value),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displaySmall,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = result.winnerName,
                color = TextWhite.copy(alpha = titleAlpha.value),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(12.dp))

            // Each line reads its own alpha slot, so lines appear top to bottom in the staggered
            // order set by the effect.
            StatLineAnimated("Moves", result.movesPlayed.toString(), statAlphas[0].value)
            StatLineAnimated("Captures", result.captures.toString(), statAlphas[1].value)
            StatLineAnimated("Longest Combo", result.longestCaptureChain.toString(), statAlphas[2].value)
            StatLineAnimated("Match Time", formatMatchTime(result.matchDurationMs), statAlphas[3].value)

            // Both conditions must hold. An AI match with a null label falls to the else branch
            // and shows two lines. The null check also smart-casts difficultyLabel to String for
            // the call.
            if (result.isAiMatch && result.difficultyLabel != null) {
                // Show AI difficulty label instead of total turns
                StatLineAnimated("Difficulty", result.difficultyLabel, statAlphas[4].value)
            } else {
                StatLineAnimated("Total Turns", result.totalTurns.toString(), statAlphas[4].value)
                StatLineAnimated("Captured", result.capturedPieces.toString(), statAlphas[5].value)
            }

            Spacer(Modifier.height(28.dp))
            PremiumButton(text = "Play Again", onClick = onPlayAgain, delayIndex = 0f)
            Spacer(Modifier.height(12.dp))
            PremiumButton(text = "Home", onClick = onHome, delayIndex = 1f)
        }
    }
}

/**
 * The alpha is applied twice, once as a layer alpha and once in the text colour scaled by 0.85.
 * Visible opacity is their product: at 0.5 it is 0.5 × 0.425 ≈ 0.21, and fully revealed lines end
 * at 0.85.
 */
@Composable
private fun StatLineAnimated(label: String, value: String, alpha: Float) {
    Text(
        text = "$label: $value",
        modifier = Modifier.padding(vertical = 3.dp).alpha(alpha),
        color = TextWhite.copy(alpha = alpha * 0.85f),
        style = MaterialTheme.typography.bodyLarge,
    )
}

private fun formatMatchTime(ms: Long): String {
    // Integer division drops the leftover milliseconds, and negative durations clamp to zero,
    // giving "00:00".
    val totalSeconds = (ms / 1000).coerceAtLeast(0L)
    // Minutes are not wrapped into hours. For example, 3,720,000 ms gives 62 minutes and formats
    // as "62:00".
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    // For example, 125,400 ms becomes 125 s, which is 2 min 5 s, giving "02:05". String.format
    // uses the default locale, so the digit characters follow it.
    return String.format("%02d:%02d", minutes, seconds)
}
