/*
 * Renders a read-only About page: a back control, a titled banner and a rounded card holding a
 * board illustration, a description, credits and a button that leads to the rules screen. The
 * screen keeps no state except its scroll position, and it does not navigate on its own. The
 * system back gesture and the top arrow both call onBack. The card's button calls onHowToPlay,
 * which defaults to a no-op, so it does nothing unless the caller supplies a handler.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.BarahBattiBoardCanvas
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

@Composable
fun AboutScreen(onBack: () -> Unit, onHowToPlay: () -> Unit = {}) {
    // BackHandler takes over the system back event while this composable is in the composition, so
    // back runs the caller's onBack instead of the default activity handling.
    BackHandler(onBack = onBack)
    // Box children are drawn in order, so AmbientBackground is the bottom layer and the Column is
    // drawn on top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AmbientBackground()
        // The safe-drawing insets apply only to this Column, so the background still reaches under
        // the system bars and cutouts while the controls and text stay clear of them.
        Column(modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(horizontal = 20.dp)) {
            // The arrow stays outside the scrolling area, so it remains visible however far the
            // content is scrolled.
            IconButton(onClick = onBack, modifier = Modifier.padding(top = 8.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = TextWhite)
            }
            // weight(1f) gives the scroll area a bounded height, the space left below the back
            // button. Without that bound, verticalScroll would have no finite height to scroll
            // within.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title Text is declared after the banner image, so it is drawn over it.
                // FillBounds stretches the image to fill the 88 dp height without keeping its
                // aspect ratio.
                Box(
                    modifier = Modifier.fillMaxWidth().height(88.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    GeneratedVisualAsset(
                        GardenAsset.HeritageBanner,
                        Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds,
                        alpha = 0.9f,
                    )
                    Text(
                        "About",
                        style = MaterialTheme.typography.headlineLarge,
                        color = GardenPalette.DarkWoodBorder,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // Clip comes before background so the fill follows the 16 dp rounded shape, and
                // the border uses the same shape to line up with it. Padding comes last, so it
                // insets the card's content rather than its outline.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(GardenPalette.GlassGreen)
                        .border(1.5.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(160.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The scene is drawn first, at low alpha, so the board canvas stacked on
                        // top of it stays readable.
                        GeneratedVisualAsset(
                            GardenAsset.VillageBackground,
                            Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                            alpha = 0.38f,
                        )
                        // progress = 1f draws the board in its final, completed state rather than
                        // partway through.
                        BarahBattiBoardCanvas(progress = 1f, boardSize = 132.dp, useEnhancedGraphics = true)
                        // align(TopEnd) pins the flower to the corner of this 160 dp box, drawn
                        // over the board.
                        GeneratedVisualAsset(GardenAsset.Marigold, Modifier.align(Alignment.TopEnd).size(34.dp), contentScale = ContentScale.Fit, alpha = 0.85f)
                    }
                    Spacer(Modifier.height(18.dp))
                    Text(
                        "BarahBatti is a digital preservation of the traditional Bengali strategy game played across villages for generations.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = TextWhite,
                        textAlign = TextAlign.Center,
                        lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.4f,
                    )
                    Spacer(Modifier.height(24.dp))
                    Text("Developed by:", style = MaterialTheme.typography.titleMedium, color = GardenPalette.LeafGreen, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    Text("Sample Games Studio", style = MaterialTheme.typography.headlineSmall, color = GardenPalette.DarkWoodBorder, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(24.dp))
                    Text("Made with love for Indian gaming heritage.", style = MaterialTheme.typography.bodyMedium, color = TextWhite.copy(alpha = 0.75f), textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(20.dp))
                    // onHowToPlay is passed straight through, so with the default argument this
                    // button has no effect.
                    PremiumButton("How to Play", onHowToPlay, Modifier.fillMaxWidth(), 0f)
                }
            }
        }
    }
}
