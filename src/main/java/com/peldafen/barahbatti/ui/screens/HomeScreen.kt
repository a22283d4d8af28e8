/*
 * Builds the game's home menu as a stack of layers that are drawn in order, so each one sits on
 * top of the ones before it. An ambient background comes first, then a faded village image and two
 * full-screen animated overlays. On top of these, a column holds the title plaque over its banner,
 * a row of decorative garden images, five menu buttons and a footer. The screen keeps no state of
 * its own. Each button only calls the matching callback, so the caller decides where it leads.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.components.visual.TextSafeTitlePlaque
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * onHowToPlay defaults to an empty lambda, so callers may leave it out; the "How to Play" button
 * is still shown but then does nothing when tapped.
 */
@Composable
fun HomeScreen(
    onPlayVsComputer: () -> Unit,
    onPlayWithFriend: () -> Unit,
    onWifiMultiplayer: () -> Unit,
    onSettings: () -> Unit,
    onHowToPlay: () -> Unit = {}
) {
    // The safe-drawing padding sits on the outermost Box, so the background and animated layers
    // are inset along with the menu rather than filling the area behind the system bars.
    Box(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
        // A Box draws its children in the order they are declared, so this ambient layer ends up
        // at the bottom and every later child is painted over it.
        AmbientBackground()
        
        // Crop scales the image until it covers the whole area, cutting off any overflow. An alpha
        // of 0.45 keeps the ambient layer underneath partly visible.
        GeneratedVisualAsset(
            asset = GardenAsset.VillageBackground,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.45f
        )
        
        // Floating falling leaves animated overlay
        ThemedAnimatedAsset(
            animation = GardenAnimation.FlutteringLeaves,
            modifier = Modifier.fillMaxSize()
        )

        // Subtle glowing fireflies
        ThemedAnimatedAsset(
            animation = GardenAnimation.Fireflies,
            modifier = Modifier.fillMaxSize()
        )

        // SpaceBetween pins the first child to the top and the last to the bottom. With four
        // children, the free height is split into three equal gaps between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = 36.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The banner has a fixed height of 118 dp, and FillBounds stretches it to that size
            // without keeping its aspect ratio. The plaque is declared afterwards, so it is drawn
            // on top of the banner.
            Box(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
                GeneratedVisualAsset(
                    asset = GardenAsset.HeritageBanner,
                    modifier = Modifier.fillMaxWidth().height(118.dp).align(Alignment.TopCenter),
                    contentScale = ContentScale.FillBounds,
                    alpha = 0.42f
                )
                
                // Title drawn on a text-safe plaque over the banner
                TextSafeTitlePlaque(
                    title = "BARAHBATTI",
                    subtitle = "Heritage Strategy Game",
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Decorative garden assets
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Because the Row uses SpaceBetween, the leaf is pushed to the start edge and the
                // marigold to the end edge.
                GeneratedVisualAsset(
                    asset = GardenAsset.BananaLeaf,
                    modifier = Modifier.padding(start = 8.dp).size(width = 48.dp, height = 24.dp),
                    contentScale = ContentScale.Fit,
                    alpha = 0.7f
                )
                
                GeneratedVisualAsset(
                    asset = GardenAsset.Marigold,
                    modifier = Modifier.padding(end = 8.dp).size(32.dp),
                    contentScale = ContentScale.Fit,
                    alpha = 0.85f
                )
            }

            // spacedBy adds 16 dp only between neighbouring buttons, not before the first or after
            // the last.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // delayIndex counts up from 0 to 4 in on-screen order. Keep that sequence if
                // buttons are added or moved.
                PremiumButton(text = "Play vs Computer", onClick = onPlayVsComputer, delayIndex = 0f)
                PremiumButton(text = "Play with Friend", onClick = onPlayWithFriend, delayIndex = 1f)
                PremiumButton(text = "WiFi Multiplayer", onClick = onWifiMultiplayer, delayIndex = 2f)
                PremiumButton(text = "How to Play", onClick = onHowToPlay, delayIndex = 3f)
                PremiumButton(text = "Settings", onClick = onSettings, delayIndex = 4f)
            }

            // Bottom footer
            Column(
                modifier = Modifier.padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // copy returns a new Color with the given alpha and leaves the shared TextWhite
                // value unchanged. The second line of text uses 0.4, so it appears slightly dimmer
                // than this one.
                Text(
                    text = "Developed by Example Studio",
                    color = TextWhite.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.labelMedium
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Version 1.0",
                    color = TextWhite.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
