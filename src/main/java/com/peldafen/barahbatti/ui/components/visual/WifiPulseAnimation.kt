/*
 * Draws a fixed icon asset and, when animation is on, three expanding stroked rings on a full-size
 * canvas over it. One infinite transition drives two separate floats: an alpha swinging 0.3 to 1
 * and back over 1.4 s each way, and a base radius growing 30 to 80 px every 2 s. The periods
 * differ, so ring brightness and size drift in and out of phase.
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
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.ui.theme.GardenPalette

/**
 * When animate is false only the icon is composed and no transition runs.
 */
@Composable
fun WifiPulseAnimation(
    modifier: Modifier = Modifier,
    animate: Boolean = true
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Wifi icon
        GeneratedVisualAsset(
            asset = GardenAsset.WifiPulse,
            modifier = Modifier.size(64.dp),
            contentScale = ContentScale.Fit,
            alpha = 0.9f
        )

        // Pulse rings
        if (animate) {
            // Created inside the branch, so turning animate off drops it and turning it back on
            // restarts both values from their initial values.
            val infiniteTransition = rememberInfiniteTransition(label = "wifiPulse")

            val pulseAlpha by infiniteTransition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1400, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "pulseAlpha"
            )

            // Restart makes the radius snap from 80 back to 30, so rings seem to emit outward
            // rather than breathe.
            val ringRadius by infiniteTransition.animateFloat(
                initialValue = 30f,
                targetValue = 80f,
                animationSpec = infiniteRepeatable(
                    animation = tween(2000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "pulseRadius"
            )

            Canvas(
                modifier = Modifier.fillMaxSize()
            ) {
                // Radii and stroke width are raw pixels, not dp.
                val center = Offset(size.width / 2f, size.height / 2f)

                // Three rings, 24px apart, each fainter than the one inside it
                for (i in 0 until 3) {
                    // At ringRadius 30 the radii are 30, 54 and 78; at 80 they are 80, 104 and
                    // 128.
                    val radius = ringRadius + (i * 24f)

                    // Alpha factors are 0.4, 0.3 and 0.2, so at pulseAlpha 0.3 the innermost ring
                    // reaches 0.12.
                    drawCircle(
                        color = GardenPalette.LeafGreen.copy(
                            alpha = pulseAlpha * (0.4f - i * 0.1f)
                        ),
                        radius = radius,
                        center = center,
                        style = Stroke(width = 2.5f)
                    )
                }
            }
        }
    }
}
