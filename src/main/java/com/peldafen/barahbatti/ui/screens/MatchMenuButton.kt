/*
 * Draws the match top bar's round menu button. A tap plays the menu click sound, then asks the
 * MatchManager to show the menu.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.audio.AudioManager
import com.peldafen.barahbatti.game.session.MatchManager
import com.peldafen.barahbatti.ui.theme.GardenPalette

@Composable
fun MatchTopBarNavIcon(audioManager: AudioManager, matchManager: MatchManager) {
    // The content block is empty, so the button shows only its green circular background and a
    // border at 60% alpha. The border is drawn over the background.
    IconButton(
        onClick = { audioManager.playMenuClick(); matchManager.showMenu(true) },
        modifier = Modifier
            .background(GardenPalette.GlassGreen, CircleShape)
            .border(1.5.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.6f), CircleShape)
    ) {}
}
