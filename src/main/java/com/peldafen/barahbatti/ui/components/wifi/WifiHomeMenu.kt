/*
 * Lays out the Wi-Fi lobby over an ambient background in one scrolling column: the title, the
 * status, either the host list or a hint for an empty list, and then four buttons. Everything
 * shown comes from the parameters, so the screen changes only when the caller passes a new status,
 * host list or scanning flag.
 */
package com.peldafen.barahbatti.ui.components.wifi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
 * Stateless Wi-Fi menu: the status text, the games found by the last nearby scan, and the four
 * actions, which the caller owns. Nothing here starts or stops discovery.
 */
@Composable
fun WifiHomeMenu(
    statusText: String,
    hosts: List<DiscoveredHost>,
    isScanning: Boolean,
    onCreateGame: () -> Unit,
    onJoinGame: () -> Unit,
    onScanNearby: () -> Unit,
    onBack: () -> Unit,
) {
    // The background is drawn first and sits outside the scrolling column, so it stays in place
    // behind the content while the column scrolls.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AmbientBackground()
        // verticalScroll comes before padding, so the 24 dp inset scrolls with the content instead
        // of staying as a fixed margin.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "WiFi Multiplayer",
                style = MaterialTheme.typography.headlineSmall,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = statusText,
                style = MaterialTheme.typography.bodyLarge,
                color = GardenPalette.LeafGreen,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // The hint appears only while there are no hosts. It reads Searching... during a scan
            // and the no-games text otherwise. Once any host is listed, the hint is hidden even
            // while a scan is still running.
            if (hosts.isEmpty()) {
                Text(
                    text = if (isScanning) "Searching..." else "(No games found)",
                    style = MaterialTheme.typography.bodyMedium,
                    color = TextWhite.copy(alpha = 0.75f),
                )
            }
            // Each host gets one plain text line, in list order. The lines cannot be tapped, so
            // joining a game goes through the Join Game button.
            hosts.forEach { host ->
                Text(
                    text = "${host.deviceName}  Room Code: ${host.roomCode}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = TextWhite,
                )
            }
            // The fourth argument rises from 0 to 3 down the column, just as the difficulty dialog
            // passes each button its index.
            PremiumButton("Create Game", onCreateGame, Modifier, 0f)
            PremiumButton("Join Game", onJoinGame, Modifier, 1f)
            PremiumButton("Scan Nearby", onScanNearby, Modifier, 2f)
            PremiumButton("Back", onBack, Modifier, 3f)
        }
    }
}
