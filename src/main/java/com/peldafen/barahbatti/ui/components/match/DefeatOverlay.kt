/*
 * Shows the screen for a lost match: a garden gradient with a faint village backdrop, drifting
 * leaves and particles, then a centred column with an icon, a title, the winner, match stats and
 * two buttons. DefeatOverlay runs a one-shot entrance animation whose alpha fades in the whole
 * column and whose scale grows the icon and title. StatLine draws each stat row, and
 * formatMatchTime turns the match duration into minutes and seconds. Callers pass in the result
 * and the two button callbacks; the overlay keeps no game state of its own.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.game.model.MatchResult
import com.peldafen.barahbatti.ui.animation.ParticleLayer
import com.peldafen.barahbatti.ui.animation.ParticleMode
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite
import com.peldafen.barahbatti.utils.DeviceTier

@Composable
fun DefeatOverlay(
    result: MatchResult,
    onPlayAgain: () -> Unit,
    onHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The tier is worked out again only when the context changes, and it is passed on to
    // ParticleLayer.
    val tier = remember(context) { DeviceTier.detect(context) }
    // Content starts fully transparent and at 85% of its size, so it grows into place.
    val titleAlpha = remember { Animatable(0f) }
    val titleScale = remember { Animatable(0.85f) }

    // With a Unit key this runs once each time the overlay enters composition. The two suspend
    // calls run one after the other, so the fade takes 0 to 800 ms and the scale only starts after
    // it, running from 800 to 1400 ms.
    LaunchedEffect(Unit) {
        titleAlpha.animateTo(1f, tween(800))
        titleScale.animateTo(1f, tween(600))
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        GardenPalette.SkyBlue.copy(alpha = 0.6f),
                        GardenPalette.PrimaryGreen.copy(alpha = 0.7f),
                        GardenPalette.GrassShadow.copy(alpha = 0.85f),
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Siblings in a Box draw in order, each on top of the last: the backdrop at 25% opacity,
        // then the leaves, then the particles, and finally the content column.
        GeneratedVisualAsset(
            asset = GardenAsset.VillageBackground,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.25f,
        )
        ThemedAnimatedAsset(
            animation = GardenAnimation.FlutteringLeaves,
            modifier = Modifier.fillMaxSize(),
        )
        ParticleLayer(
            mode = ParticleMode.SilverFloat,
            color = GardenPalette.LeafGreen,
            deviceTier = tier,
            baseCount = 30,
        )

        // Reading titleAlpha.value here fades the whole column as one piece. The vertical scroll
        // lets the stats and buttons still be reached on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp)
                .alpha(titleAlpha.value),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The stone fades with titleAlpha but ends at 0.85 rather than fully opaque.
            GeneratedVisualAsset(
                asset = GardenAsset.ObsidianStone,
                modifier = Modifier.size(72.dp).scale(titleScale.value),
                contentScale = ContentScale.Fit,
                alpha = titleAlpha.value * 0.85f,
            )
            Spacer(Modifier.height(20.dp))
            // AI matches get a fixed computer-wins title, and every other match gets a general
            // consolation title.
            Text(
                text = if (result.isAiMatch) "Computer Wins" else "Better Luck Next Time",
                style = MaterialTheme.typography.headlineSmall,
                color = TextWhite.copy(alpha = 0.9f),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.scale(titleScale.value),
            )
            Spacer(Modifier.height(12.dp))
            // For AI matches only the winner's name is shown, because the title already says who
            // won; other matches add " wins" after the name.
            Text(
                text = if (result.isAiMatch) result.winnerName else "${result.winnerName} wins",
                style = MaterialTheme.typography.titleMedium,
                color = GardenPalette.WoodLight.copy(alpha = 0.9f),
            )
            Spacer(Modifier.height(8.dp))
            StatLine("Moves", "${result.movesPlayed}")
            StatLine("Captures", "${result.captures}")
            StatLine("Longest Combo", "${result.longestCaptureChain}")
            StatLine("Match Time", formatMatchTime(result.matchDurationMs))
            // The difficulty row appears only for AI matches that have a label; a non-AI match or
            // a null label skips it.
            if (result.isAiMatch && result.difficultyLabel != null) {
                StatLine("Difficulty", result.difficultyLabel)
            }
            Spacer(Modifier.height(28.dp))
            PremiumButton(text = "Play Again", onClick = onPlayAgain, delayIndex = 0.5f)
            Spacer(Modifier.height(12.dp))
            PremiumButton(text = "Home", onClick = onHome, delayIndex = 1.5f)
        }
    }
}

@Composable
private fun StatLine(label: String, value: String) {
    // Each row is drawn as a single "label: value" string, for example "Moves: 42".
    Text(
        text = "$label: $value",
        style = MaterialTheme.typography.bodyLarge,
        color = TextWhite.copy(alpha = 0.75f),
        modifier = Modifier.padding(vertical = 2.dp),
    )
}

/**
 * Turns milliseconds into an "MM:SS" string. The seconds are cut down to whole seconds, and
 * negative input is clamped to zero, giving "00:00". For example, 125,900 ms becomes 125 s, which
 * gives "02:05". Minutes are not capped at 59, so 3,723,000 ms gives "62:03".
 */
private fun formatMatchTime(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val mins = total / 60
    val secs = total % 60
    return "%02d:%02d".format(mins, secs)
}
