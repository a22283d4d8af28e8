/*
 * Shows a scrollable rules page on top of a shared background, with a header image and a stack of
 * rule cards. The system back gesture and the on-screen Back button both call the same onBack
 * callback. The only state the page holds is the remembered scroll position. Each rule card is
 * drawn by a private helper that takes a title and a body string.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

@Composable
fun HowToPlayScreen(onBack: () -> Unit) {
    // Catches the system back gesture while this screen is composed and sends it to the same
    // callback as the Back button, so both exits behave alike.
    BackHandler(onBack = onBack)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // It is drawn first inside the Box, so it stays behind the scrolling column.
        AmbientBackground()
        // Modifier order matters here. safeDrawingPadding comes before verticalScroll, which keeps
        // the scroll area clear of the system bars. The 20.dp padding comes after it, so it
        // applies to the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp),
                contentAlignment = Alignment.Center
            ) {
                // FillBounds stretches the image to fill the 96.dp box without keeping its aspect
                // ratio. Because it is composed before the Text, it sits behind the title.
                GeneratedVisualAsset(
                    asset = GardenAsset.RulesParchment,
                    contentScale = ContentScale.FillBounds,
                    alpha = 0.92f,
                    modifier = Modifier.fillMaxSize()
                )
                Text(
                    "How to Play",
                    style = MaterialTheme.typography.headlineMedium,
                    color = GardenPalette.DarkWoodBorder,
                    fontWeight = FontWeight.Bold
                )
            }

            RuleSection("Goal", "Capture all of your opponent's stones, or leave them with no legal move. Each player starts with 12 stones on a 5×5 board.")
            RuleSection("Moving", "On your turn, tap one of your stones, then tap an adjacent empty intersection along a board line. Stones move one step at a time.")
            RuleSection(
                "Capturing",
                "Jump over an adjacent enemy stone into the empty space beyond it. The jumped stone is removed. If another capture is available from the landing spot, you may continue the chain in the same turn."
            )
            RuleSection(
                "Ending a Chain",
                "When captures are available, tap the active stone again to stop the chain and end your turn."
            )
            RuleSection("Winning", "You win by capturing all enemy stones, or when the opponent has no legal move on their turn.")
            RuleSection("Modes", "Play vs Computer (AI), pass-and-play with a friend on one device, or WiFi multiplayer with a nearby opponent.")

            // This spacer adds to the 12.dp spacedBy gap, so the button sits 20.dp below the last
            // rule card.
            Spacer(Modifier.height(8.dp))
            PremiumButton("Back", onBack)
        }
    }
}

@Composable
private fun RuleSection(title: String, body: String) {
    // Background and border use the same 16.dp rounded shape, so the outline follows the fill.
    // Padding comes last, so the text is inset 14.dp inside both.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GardenPalette.GlassGreenDark.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
            .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // spacedBy(6.dp) on the column puts the title and body 6.dp apart.
        Text(title, style = MaterialTheme.typography.titleMedium, color = GardenPalette.BrassHighlight, fontWeight = FontWeight.Bold)
        Text(body, style = MaterialTheme.typography.bodyMedium, color = TextWhite.copy(alpha = 0.9f))
    }
}
