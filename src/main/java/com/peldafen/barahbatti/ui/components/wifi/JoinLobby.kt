/*
 * Renders the screen for joining a nearby game: the caller supplies the discovered hosts, a
 * scanning flag, a status line and three callbacks, and this code only draws them and forwards
 * taps. The layout stacks a heading, a status panel, an optional searching animation, a list area
 * that fills the leftover height, and the Refresh and Back buttons. Each host becomes a HostCard
 * whose Connect button hands that host back through onHostSelected. Nothing is stored here, so
 * recomposing with a new host list or flag is the only way the screen changes.
 */
package com.peldafen.barahbatti.ui.components.wifi

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.game.network.DiscoveredHost
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.TextWhite
import com.peldafen.barahbatti.ui.theme.GardenPalette

/**
 * The caller's modifier is applied only to the outer Box. Every inner element starts from a fresh
 * Modifier, so sizing passed in affects the whole screen and not any single child.
 */
@Composable
fun JoinLobby(
    hosts: List<DiscoveredHost>,
    isScanning: Boolean,
    statusText: String,
    onHostSelected: (DiscoveredHost) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Box draws its children in order, so the background comes first and the Column is painted
        // on top of it.
        AmbientBackground()
        
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Join Game",
                style = MaterialTheme.typography.headlineSmall,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Find nearby hosts and connect",
                style = MaterialTheme.typography.bodyMedium,
                color = TextWhite.copy(alpha = 0.8f),
            )
            
            Spacer(Modifier.height(16.dp))
            
            // Padding comes after border and background, so the status text sits 12dp inside the
            // tinted, rounded panel rather than the panel shrinking.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                    .background(GardenPalette.GlassGreen.copy(alpha = 0.65f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
            ) {
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.bodyLarge,
                    color = GardenPalette.LeafGreen,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            
            Spacer(Modifier.height(16.dp))
            
            // Shown only while both conditions hold. For example, scanning with zero hosts shows
            // the animation; once one host arrives it disappears even if scanning continues. When
            // scanning stops with no hosts, only the placeholder in the list box below remains.
            if (isScanning && hosts.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The scan image is drawn first at half alpha and cropped to fill the 140dp
                    // box, so the 120dp pulse animation layered after it stays in front.
                    GeneratedVisualAsset(
                        asset = GardenAsset.NearbyScan,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alpha = 0.5f,
                    )
                    ThemedAnimatedAsset(
                        animation = GardenAnimation.WifiPulse,
                        modifier = Modifier.size(120.dp),
                    )
                }
                
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner has no progress value, so it spins indefinitely until isScanning
                    // turns false or a host appears.
                    CircularProgressIndicator(color = GardenPalette.LeafGreen)
                    Text(
                        text = "  Searching...", 
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(start = 12.dp),
                        color = GardenPalette.LeafGreen
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            
            Text(
                text = "Nearby Devices",
                style = MaterialTheme.typography.titleMedium,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(8.dp))
            
            // Device list container
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                    .background(GardenPalette.GlassGreen.copy(alpha = 0.55f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
            ) {
                // The enclosing box uses weight(1f), so it takes whatever height the Column has
                // left after the fixed items. This keeps Refresh and Back at the bottom and makes
                // long host lists scroll inside the box instead of pushing the buttons away.
                if (hosts.isEmpty()) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ThemedAnimatedAsset(
                            animation = GardenAnimation.WifiPulse,
                            modifier = Modifier.size(72.dp),
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "(No devices found)", 
                            style = MaterialTheme.typography.bodyMedium,
                            color = TextWhite.copy(alpha = 0.75f),
                            textAlign = TextAlign.Center,
                        )
                    }
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Keying by endpointId lets each card keep its identity when hosts are
                        // added, removed or reordered between scans. LazyColumn requires keys to
                        // be unique, so each endpointId may appear only once in hosts.
                        items(hosts, key = { it.endpointId }) { host ->
                            HostCard(host) { onHostSelected(host) }
                        }
                    }
                }
            }
            
            Spacer(Modifier.height(12.dp))
            // Refresh only invokes onRefresh. Restarting discovery and updating hosts, isScanning
            // and statusText are left to the caller.
            PremiumButton("Refresh", onRefresh, Modifier, 0f)
            Spacer(Modifier.height(8.dp))
            PremiumButton("Back", onBack, Modifier, 1f)
        }
    }
}

/**
 * The card itself is not clickable; only its Connect button triggers onConnect, which JoinLobby
 * binds to onHostSelected for this card's host.
 */
@Composable
private fun HostCard(host: DiscoveredHost, onConnect: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .background(GardenPalette.GrassShadow.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = host.deviceName,
            style = MaterialTheme.typography.titleMedium,
            color = TextWhite,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        // The room code is inserted as-is into the label, so whatever the host advertised is shown
        // without formatting or checks.
        Text(
            text = "Room Code: ${host.roomCode}",
            style = MaterialTheme.typography.bodyLarge,
            color = GardenPalette.LeafGreen,
        )
        Spacer(Modifier.height(12.dp))
        // The card takes the full list width and lays its children out top to bottom, so the
        // Connect button always sits below the name and room code.
        PremiumButton("Connect", onConnect, Modifier, 0f)
    }
}
