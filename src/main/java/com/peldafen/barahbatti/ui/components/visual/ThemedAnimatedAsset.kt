/*
 * Picks one decorative layer for a GardenAnimation value and draws it inside a Box sized by the
 * caller's modifier. Motion depends on three gates: the enabled argument, the particle setting
 * from LocalPolishSettings, and the detected device tier.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.utils.DeviceTier

@Composable
fun ThemedAnimatedAsset(
    animation: GardenAnimation,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val context = LocalContext.current
    // Keyed on context, so tier detection runs again only when the context changes, not on every
    // recomposition.
    val deviceTier = remember(context) { DeviceTier.detect(context) }
    val polishSettings = LocalPolishSettings.current
    // All three conditions must hold; for example, enabled and particles on but a LOW tier device
    // gives false.
    val shouldAnimate = enabled && polishSettings.particlesEnabled && deviceTier != DeviceTier.LOW

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        when (animation) {
            GardenAnimation.FlutteringLeaves -> {
                // The particle layers are skipped entirely when motion is off, which leaves the
                // Box empty.
                if (shouldAnimate) FlutteringLeavesLayer(modifier = Modifier.fillMaxSize())
            }

            GardenAnimation.Fireflies -> {
                if (shouldAnimate) FireflyLayer(modifier = Modifier.fillMaxSize())
            }

            GardenAnimation.WifiPulse -> {
                // Always composed; shouldAnimate is passed in as animate instead of removing the
                // layer.
                WifiPulseAnimation(
                    modifier = Modifier.fillMaxSize(),
                    animate = shouldAnimate,
                )
            }

            GardenAnimation.CelebrationPetals -> {
                if (shouldAnimate) CelebrationPetalsLayer(modifier = Modifier.fillMaxSize())
            }

            GardenAnimation.HostWaitingGlow -> {
                HostWaitingGlowLayer(
                    modifier = Modifier.fillMaxSize(),
                    animate = shouldAnimate,
                )
            }
        }
    }
}
