/*
 * Plays a timed intro animation, then calls onNavigateToHome once. Four Animatables kept across
 * recompositions are driven by one LaunchedEffect: the board grows in, two stones slide toward the
 * center, and the title fades in. Each recomposition reads their current values, so the board
 * canvas, the stone canvas and both texts redraw as the animations advance. The callback fires
 * about 3.5 seconds after first composition.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.animation.rememberGlowPulse
import com.peldafen.barahbatti.ui.components.BarahBattiBoardCanvas
import com.peldafen.barahbatti.ui.theme.GardenPalette

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(
    onNavigateToHome: () -> Unit
) {
    // Starts at 0 and is passed as the board canvas's progress. It reaches 1 after 2000 ms.
    val boardScale = remember { Animatable(0f) }
    val textAlpha = remember { Animatable(0f) }
    // These are horizontal offsets in pixels, not dp, added to the stone centers. Both end at 0,
    // so each stone starts 60 px outside its resting spot.
    val stoneLeftX = remember { Animatable(-60f) }
    val stoneRightX = remember { Animatable(60f) }
    val glow = rememberGlowPulse(1800, 0.1f, 0.5f)

    // Keyed on Unit, so the sequence runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        launch { boardScale.animateTo(1f, tween(2000)) }
        launch {
            delay(400)
            stoneLeftX.animateTo(0f, tween(1200, easing = FastOutSlowInEasing))
            // This runs only after the left stone finishes, because animateTo suspends. The left
            // stone moves from 400 to 1600 ms and the right from 1600 to 2800 ms.
            stoneRightX.animateTo(0f, tween(1200, easing = FastOutSlowInEasing))
        }
        // This delay counts from the start, alongside the launched jobs, so the text fades in from
        // 1200 to 2000 ms.
        delay(1200)
        textAlpha.animateTo(1f, tween(800))
        delay(1500)
        // Reached at 3500 ms, after both stones have settled.
        onNavigateToHome()
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Subtle ambient glow behind everything
        AmbientBackground()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(260.dp)) {
                BarahBattiBoardCanvas(
                    progress = boardScale.value,
                    boardSize = 240.dp
                )
                // Glow accent and the two stones sliding in from the sides
                Canvas(modifier = Modifier.size(240.dp)) {
                    val cx = size.width / 2
                    val cy = size.height / 2
                    // Stone radius is 6% of the shorter side, for example 14.4 dp on the 240 dp
                    // canvas.
                    val s = size.minDimension * 0.06f
                    val glowR = s * (1.5f + glow.radiusScale * 0.3f)
                    // The glow is centered at cx plus the left offset, which is 1.5 s to the right
                    // of the left stone. Once both offsets reach 0, it sits midway between the two
                    // stones.
                    drawCircle(
                        color = GardenPalette.LeafGreen.copy(alpha = glow.alpha * 0.4f),
                        radius = glowR,
                        center = Offset(cx + stoneLeftX.value, cy)
                    )
                    drawCircle(
                        brush = Brush.radialGradient(listOf(GardenPalette.ObsidianHighlight, GardenPalette.ObsidianMid, GardenPalette.ObsidianDark)),
                        radius = s,
                        center = Offset(cx + stoneLeftX.value - s * 1.5f, cy)
                    )
                    // Mirrors the left stone. At rest the centers are 3 s apart, which leaves a
                    // gap of one radius between the stones' edges.
                    drawCircle(
                        brush = Brush.radialGradient(listOf(GardenPalette.BrassHighlight, GardenPalette.BrassMid, GardenPalette.BrassDeep)),
                        radius = s,
                        center = Offset(cx + stoneRightX.value + s * 1.5f, cy)
                    )
                }
            }

            Spacer(modifier = Modifier.height(40.dp))

            Text(
                text = "BARAHBATTI",
                style = MaterialTheme.typography.displayLarge,
                color = GardenPalette.DarkWoodBorder.copy(alpha = textAlpha.value),
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Fades in with the title but reaches only 85% opacity.
            Text(
                text = "Heritage Strategy Game",
                style = MaterialTheme.typography.titleMedium,
                color = GardenPalette.LeafGreen.copy(alpha = textAlpha.value * 0.85f),
                fontWeight = FontWeight.Normal
            )
        }
    }
}
