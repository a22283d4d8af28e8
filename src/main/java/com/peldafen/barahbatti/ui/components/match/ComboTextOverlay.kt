/*
 * Plays the combo text animation. Two Animatables, held across recompositions, drive the text's
 * scale and alpha. One effect keyed to the combo count runs the pop, hold and fade sequence and
 * then reports that it is done.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.peldafen.barahbatti.ui.theme.GardenPalette
import kotlinx.coroutines.delay

/**
 * Combo text centred over the board. It pops in, holds for 700 ms, fades out over 300 ms and then
 * calls [onDismissed]. A new comboCount while it is showing restarts the display.
 */
@Composable
fun ComboTextOverlay(
    comboCount: Int,
    onDismissed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts fully transparent, so nothing shows before the effect first runs.
    val textAlpha = remember { Animatable(0f) }
    val textScale = remember { Animatable(0.6f) }

    // A new comboCount cancels any running sequence and starts it over; the same count on a later
    // recomposition does not restart it.
    LaunchedEffect(comboCount) {
        // Alpha jumps to full at once while the scale springs from 0.6 to 1, so the text appears
        // at once and grows. onDismissed runs only if the whole sequence finishes without being
        // cancelled.
        textAlpha.snapTo(1f)
        textScale.snapTo(0.6f)
        textScale.animateTo(1f, spring())
        delay(700)
        textAlpha.animateTo(0f, tween(300))
        onDismissed()
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = "COMBO x$comboCount",
            modifier = Modifier.scale(textScale.value).alpha(textAlpha.value),
            color = GardenPalette.FlowerYellow,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}
