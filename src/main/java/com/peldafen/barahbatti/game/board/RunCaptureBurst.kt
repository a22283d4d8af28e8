/*
 * Plays one capture burst on a victim node after a delay. The node id is shared through state
 * while progress animates from 0 to 1 over 400 ms.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import com.peldafen.barahbatti.data.settings.PolishSettings
import kotlinx.coroutines.delay

internal suspend fun runCaptureBurst(
    victimBurstDelay: Float,
    polishSettings: PolishSettings,
    victimNodeId: Int,
    captureBurstProgress: Animatable<Float, AnimationVector1D>,
    captureBurstNodeId: MutableIntState,
) {
    // The delay runs even with particles off, and the setting is checked only afterwards.
    delay(victimBurstDelay.toLong())
    if (!polishSettings.particlesEnabled) return
    captureBurstNodeId.intValue = victimNodeId
    // Resetting first makes a repeat burst start from 0 rather than the previous end value.
    captureBurstProgress.snapTo(0f)
    captureBurstProgress.animateTo(1f, tween(durationMillis = 400))
    // -1 marks that no capture burst is showing
    captureBurstNodeId.intValue = -1
}
