/*
 * Renders an in-match menu as a modal dialog whose buttons forward to caller-supplied callbacks
 * for undoing a move, restarting the match and returning home. The composable holds no state of
 * its own. Clicking a button only runs its callback, so hiding the dialog afterwards, or on
 * dismissal, is left to whoever composes it.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

@Composable
fun MatchMenuDialog(
    onDismiss: () -> Unit,
    onRestartMatch: () -> Unit,
    onUndo: (() -> Unit)? = null,
    canUndo: Boolean = false,
    onExitHome: () -> Unit
) {
    // Back presses and taps outside call onDismiss. The dialog stays visible until the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        // Fill and border share the same 24dp rounded shape so the outline follows the corners,
        // and padding comes last in the chain so it sits inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    GardenPalette.GlassGreenDark.copy(alpha = 0.94f),
                    RoundedCornerShape(24.dp)
                )
                .border(2.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.65f), RoundedCornerShape(24.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Match Menu",
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "Manage your match",
                color = TextWhite.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 4.dp)
            )

            // The undo entry appears only when a callback is given. canUndo then decides whether
            // it is enabled, and it has no effect without onUndo.
            if (onUndo != null) {
                PremiumButton(
                    text = "Undo Last Move",
                    onClick = onUndo,
                    delayIndex = 0f,
                    enabled = canUndo
                )
            }
            // Restart keeps delayIndex 1f even when the undo button is absent.
            PremiumButton(
                text = "Restart Match",
                onClick = onRestartMatch,
                delayIndex = 1f
            )
            TextButton(
                onClick = onExitHome,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Exit to Home")
            }
        }
    }
}
