/*
 * Draws a full-screen connection panel: a status headline above a row with a host badge, a Wi‑Fi
 * pulse icon and a guest badge. The caller passes the headline text and the connection state
 * separately, so the two are not derived from each other here. The state drives two things: the
 * scale of the whole panel and the size and enabled flag of the pulse icon.
 */
package com.peldafen.barahbatti.ui.components.wifi

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.game.network.ConnectionState
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

@Composable
fun ConnectionStatus(
    hostName: String,
    guestName: String,
    connectionState: ConnectionState,
    statusText: String,
    modifier: Modifier = Modifier,
) {
    // The scale is 1 for CONNECTED and 0.9 for every other state, tweened over 500 ms. Going from
    // DISCONNECTED to CONNECTED grows the panel from 90% to full size in half a second, and the
    // reverse shrinks it.
    val connectedScale by animateFloatAsState(
        targetValue = if (connectionState == ConnectionState.CONNECTED) 1f else 0.9f,
        animationSpec = tween(500),
        label = "connScale",
    )

    // Fills the available space with a 35% alpha tint and centers the panel inside 24 dp of
    // padding.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(GardenPalette.GrassShadow.copy(alpha = 0.35f))
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Scaling the column shrinks or grows the headline, badges and icon together.
        // Modifier.scale acts at draw time, so the column keeps its laid-out size.
        Column(
            modifier = Modifier.scale(connectedScale),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(
                statusText,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The role labels are fixed strings; only the names come from the caller.
                PlayerBadge(label = "Host", name = hostName)
                StatusIcon(state = connectionState)
                PlayerBadge(label = "Guest", name = guestName)
            }
        }
    }
}

@Composable
private fun PlayerBadge(label: String, name: String) {
    Column(
        modifier = Modifier
            .background(GardenPalette.GlassGreen.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(label, color = GardenPalette.LeafGreen, style = MaterialTheme.typography.labelMedium)
        Spacer(modifier = Modifier.height(4.dp))
        Text(name, color = TextWhite, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun StatusIcon(state: ConnectionState) {
    // The size runs opposite to the panel scale: 64 dp when CONNECTED and 76 dp in every other
    // state.
    val iconSize = if (state == ConnectionState.CONNECTED) 64.dp else 76.dp

    // The box is fixed at 76 dp, the larger icon size, so switching between 64 and 76 dp does not
    // change the row's layout.
    Box(modifier = Modifier.size(76.dp), contentAlignment = Alignment.Center) {
        // The pulse only animates while a connection is live or being attempted.
        ThemedAnimatedAsset(
            animation = GardenAnimation.WifiPulse,
            modifier = Modifier.size(iconSize),
            enabled = state != ConnectionState.DISCONNECTED && state != ConnectionState.FAILED,
        )
    }
}
