/*
 * Shows a modal card that asks how strongly the computer should play. It has a title, a prompt and
 * one button per Difficulty entry. The dialog keeps no state: both closing it and acting on the
 * chosen level are left to the caller's callbacks.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.peldafen.barahbatti.game.ai.Difficulty
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Neither callback hides the dialog. It stays on screen until the caller stops composing it, so
 * after a choice or a dismissal the caller must remove it.
 */
@Composable
fun DifficultySelectionDialog(
    onDifficultySelected: (Difficulty) -> Unit,
    onDismiss: () -> Unit
) {
    // Back press or an outside tap calls onDismiss; a tap on a level calls onDifficultySelected
    // with that level.
    Dialog(onDismissRequest = onDismiss) {
        // The 94% opaque fill and the 65% opaque border share the same 24 dp corner shape, so
        // their edges line up.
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
                "Choose Difficulty",
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // This bottom padding adds 4 dp to the column's 10 dp spacing before the first level
            // button.
            Text(
                "How strong should the computer play?",
                color = TextWhite.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 4.dp)
            )

            // One button per level, in declaration order from Easy to Master.
            Difficulty.entries.forEachIndexed { index, difficulty ->
                PremiumButton(
                    text = difficulty.label(),
                    onClick = { onDifficultySelected(difficulty) },
                    delayIndex = index.toFloat()
                )
            }
        }
    }
}
