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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.game.network.DiscoveredHost
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Stateless Wi-Fi menu. It shows the status text and the games found by the last nearby scan, and
 * hands the four buttons to the caller; nothing here starts or stops discovery.
 */
@Composable
fun WifiHomeMenu(
    wifiDirectMessage: String,
    nearGameScanStatus: List<DiscoveredHost>,
    isScanning: Boolean,
    onCreateGame: () -> Unit,
    onJoinGame: () -> Unit,
    onScanNearGame: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        AmbientBackground()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "WiFi Multiplayer",
                style = MaterialTheme.typography.headlineSmall,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                    .background(GardenPalette.GlassGreen.copy(alpha = 0.65f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
            ) {
                Text(
                    text = wifiDirectMessage,
                    style = MaterialTheme.typography.bodyLarge,
                    color = GardenPalette.LeafGreen,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(16.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Nearby Games",
                    style = MaterialTheme.typography.titleMedium,
                    color = GardenPalette.DarkWoodBorder,
                    fontWeight = FontWeight.SemiBold,
                )
                if (isScanning) {
                    Spacer(Modifier.width(12.dp))
                    CircularProgressIndicator(
                        color = GardenPalette.LeafGreen,
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))

            // Takes the leftover height, so the buttons below stay on screen and the list scrolls.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                    .background(GardenPalette.GlassGreen.copy(alpha = 0.55f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
            ) {
                if (nearGameScanStatus.isEmpty()) {
                    Text(
                        text = if (isScanning) "Searching..." else "(No games found)",
                        style = MaterialTheme.typography.bodyMedium,
                        color = TextWhite.copy(alpha = 0.75f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center),
                    )
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(nearGameScanStatus, key = { it.endpointId }) { host ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(GardenPalette.GrassShadow.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                                    .padding(12.dp),
                            ) {
                                Text(
                                    text = host.deviceName,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = TextWhite,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                Text(
                                    text = "Room Code: ${host.roomCode}",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = GardenPalette.LeafGreen,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            PremiumButton("Create Game", onCreateGame, Modifier, 0f)
            Spacer(Modifier.height(8.dp))
            PremiumButton("Join Game", onJoinGame, Modifier, 1f)
            Spacer(Modifier.height(8.dp))
            PremiumButton("Scan Nearby", onScanNearGame, Modifier, 2f)
            Spacer(Modifier.height(8.dp))
            PremiumButton("Back", onBack, Modifier, 3f)
        }
    }
}
