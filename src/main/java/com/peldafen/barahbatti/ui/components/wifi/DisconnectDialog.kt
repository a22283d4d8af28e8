/*
 * Shows a modal lost-connection dialog whose content depends only on the caller's isReconnecting
 * flag; it keeps no state of its own. While the flag is true it shows just the WifiPulse animation
 * and a title, with no buttons, so it closes only when the caller changes the flag or stops
 * composing it. When false it adds an explanation and two actions that only forward to the
 * caller's callbacks.
 */
package com.peldafen.barahbatti.ui.components.wifi

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

@Composable
fun DisconnectDialog(
    isReconnecting: Boolean,
    onWaitAgain: () -> Unit,
    onReturnHome: () -> Unit
) {
    // The dialog cannot be dismissed from outside; the user has to pick an action.
    Dialog(onDismissRequest = { }) {
        // Background and border use the same 24dp rounded shape so the fill and outline curve
        // together, and padding comes last so it insets the content inside the drawn frame.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(GardenPalette.GlassGreenDark.copy(alpha = 0.94f), RoundedCornerShape(24.dp))
                .border(2.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.65f), RoundedCornerShape(24.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Box(
                modifier = Modifier.size(96.dp),
                contentAlignment = Alignment.Center
            ) {
                // isReconnecting is passed as the third positional argument, so the animation gets
                // the same state that picks the title below.
                ThemedAnimatedAsset(
                    animation = GardenAnimation.WifiPulse,
                    modifier = Modifier.size(96.dp),
                    isReconnecting
                )
            }

            // fillMaxWidth with centred alignment keeps either title centred, even if it wraps.
            Text(
                if (isReconnecting) "Reconnecting..." else "Opponent Disconnected",
                color = GardenPalette.BrassHighlight,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )

            // Both actions exist only in the disconnected state, so while reconnecting nothing
            // here calls back to the caller.
            if (!isReconnecting) {
                Text(
                    "The connection was lost.",
                    color = TextWhite.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )

                // Tapping does not change isReconnecting here; the caller must update it for the
                // dialog to switch back.
                PremiumButton(
                    text = "Wait Again",
                    onClick = onWaitAgain,
                    modifier = Modifier.fillMaxWidth(),
                    0f
                )

                TextButton(
                    onClick = onReturnHome,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Return Home")
                }
            }
        }
    }
}
