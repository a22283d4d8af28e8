/*
 * Draws the strip under a match board: match and turn timers on the left, and on the right chat,
 * sound and stats buttons plus a connection chip when the match is networked. The chat and stats
 * buttons only flip remembered flags, and those flags decide whether the matching AlertDialog is
 * composed below the bar. Both dialogs read the same MatchUiState the bar is drawn from. The sound
 * button writes through the preferences object in a coroutine, and the icon changes only once the
 * new values come back through LocalPolishSettings.
 */
package com.peldafen.barahbatti.ui.components.match

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.data.settings.LocalPolishPreferences
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.game.session.MatchUiState
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite
import kotlinx.coroutines.launch

/**
 * Sending chat prefers onSendChat, whose Boolean says whether the message was taken, and otherwise
 * falls back to onLocalChat; with neither given, Send just clears the field.
 */
@Composable
fun MatchBottomBar(
    state: MatchUiState,
    onSendChat: ((String) -> Boolean)? = null,
    onLocalChat: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val polishSettings = LocalPolishSettings.current
    // A null preferences object turns the sound button into a no-op, since its click goes through
    // prefs?.let.
    val prefs = LocalPolishPreferences.current
    // Coroutines launched here are tied to this composition and are cancelled when the bar leaves
    // it.
    val scope = rememberCoroutineScope()

    // Plain remember keeps these flags across recompositions but not across a configuration
    // change, so open dialogs close on rotation.
    var showChat by remember { mutableStateOf(false) }
    var showStats by remember { mutableStateOf(false) }
    // The draft lives outside the dialog, so text typed and then closed without sending is still
    // there when chat is reopened.
    var chatInput by remember { mutableStateOf("") }

    // Sound counts as on only when both effects and music are enabled; effects on with music off
    // shows the muted icon and the "Enable sound" label.
    val soundOn = polishSettings.sfxEnabled && polishSettings.musicEnabled

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .border(
                1.5.dp,
                GardenPalette.DarkWoodBorder.copy(alpha = 0.5f),
                RoundedCornerShape(16.dp),
            )
            .background(
                GardenPalette.GlassGreen.copy(alpha = 0.72f),
                RoundedCornerShape(16.dp),
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Left: match and turn timers
        Column(modifier = Modifier.weight(1f)) {
            // The timer column takes weight 1f and shares the row with the buttons, so long timer
            // text is cut to one ellipsised line rather than wrapping.
            Text(
                text = "Match ${state.matchTimeText}",
                color = TextWhite,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
            Text(
                text = "Turn ${state.turnTimeText}",
                color = TextWhite.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
        }

        // Right: icon buttons and, for network games, the connection chip
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Chat
            MatchBottomBarIconButton(
                onClick = { showChat = true },
                contentDescription = "Chat",
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Chat,
                    contentDescription = null,
                    tint = TextWhite,
                    modifier = Modifier.size(20.dp),
                )
            }

            // Sound toggle
            MatchBottomBarIconButton(
                onClick = {
                    prefs?.let {
                        // The new value is computed from the settings captured when this lambda
                        // was composed: effects on and music off gives enable = true, turning both
                        // on, while both on gives false for both.
                        scope.launch {
                            // Effects and music are switched together
                            val enable = !(polishSettings.sfxEnabled && polishSettings.musicEnabled)
                            // The two settings are written one after the other, so readers may
                            // briefly see them out of step.
                            it.setSfxEnabled(enable)
                            it.setMusicEnabled(enable)
                        }
                    }
                },
                contentDescription = if (soundOn) "Mute sound" else "Enable sound",
            ) {
                Icon(
                    imageVector = if (soundOn) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                    contentDescription = null,
                    tint = GardenPalette.DarkWoodBorder,
                )
            }

            // Stats
            MatchBottomBarIconButton(
                onClick = { showStats = true },
                contentDescription = "Statistics",
            ) {
                Icon(
                    imageVector = Icons.Default.Bolt,
                    contentDescription = null,
                    tint = TextWhite,
                    modifier = Modifier.size(20.dp),
                )
            }

            // Connection status chip (only for network games)
            if (state.isNetworkMatch) {
                // With no signal level the emoji argument is null and the chip shows only the dot
                // and the status text.
                NetworkStatusChip(
                    connected = state.networkConnected,
                    statusText = state.connectionStatusText,
                    signalEmoji = state.signalLevel?.emoji(),
                )
            }
        }
    }

    // Chat dialog
    if (showChat) {
        AlertDialog(
            onDismissRequest = { showChat = false },
            title = { Text("Match Chat") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The message list scrolls on its own and starts at the top whenever the
                    // dialog is composed anew.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Messages sent from this device are tinted LeafGreen so they stand apart
                        // from the others.
                        for (msg in state.chatMessages) {
                            Text(
                                text = "${msg.sender}: ${msg.text}",
                                color = if (msg.isLocal) GardenPalette.LeafGreen else TextWhite,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    OutlinedTextField(
                        value = chatInput,
                        onValueChange = { chatInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Type a message...") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val trimmed = chatInput.trim()
                        if (trimmed.isEmpty()) return@TextButton
                        if (onSendChat != null) {
                            // This repeats the button's enabled rule inside the click: a network
                            // match that is disconnected returns without sending and leaves the
                            // draft in place; local matches never hit this check.
                            if (!state.networkConnected && state.isNetworkMatch) return@TextButton
                            // When the handler refuses a message, the text stays in the field so
                            // it can be sent again.
                            val accepted = onSendChat(trimmed)
                            if (accepted) chatInput = ""
                        } else {
                            // The local path clears the field even when onLocalChat is null,
                            // because nothing reports a refusal here.
                            onLocalChat?.invoke(trimmed)
                            chatInput = ""
                        }
                    },
                    enabled = !state.isNetworkMatch || state.networkConnected,
                ) {
                    Text("Send")
                }
            },
            dismissButton = {
                TextButton(onClick = { showChat = false }) {
                    Text("Close")
                }
            },
        )
    }

    // Stats dialog
    if (showStats) {
        // The dialog reads state on every recomposition, so its counts change while it stays open.
        AlertDialog(
            onDismissRequest = { showStats = false },
            title = { Text("Match Stats") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Turn: ${state.turnNumber}")
                    Text("Moves: ${state.movesPlayed}")
                    Text("Captures: ${state.captures}")
                    Text("Black pieces: ${state.blackPieces}")
                    Text("Gold pieces: ${state.goldPieces}")
                    Text("Match time: ${state.matchTimeText}")
                    if (state.isNetworkMatch) {
                        Text("Connection: ${state.connectionStatusText}")
                        // The signal line appears only when a signal level exists, even in a
                        // network match.
                        state.signalLevel?.let { signal ->
                            Text("Signal: ${signal.emoji()} ${signal.label()}")
                        }
                    }
                    state.difficultyLabel?.let { Text("Difficulty: $it") }
                    if (state.captureAvailable) {
                        Text("Capture available this turn", color = GardenPalette.LeafGreen)
                    }
                    if (state.captureChainActive) {
                        Text("Chain active — tap stone again to end", color = GardenPalette.BrassHighlight)
                    }
                    if (state.historyEntries.isNotEmpty()) {
                        Text("Move History:", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
                        // Shows at most the eight newest entries, oldest first; a shorter history
                        // shows all of its entries.
                        for (entry in state.historyEntries.takeLast(8)) {
                            // Only player 1 is labelled Black; any other value, including 0, is
                            // shown as Gold.
                            val playerName = if (entry.player == 1) "Black" else "Gold"
                            // The count appears only for captures; an entry with moveNumber 12,
                            // player 2, a capture with count 2, fromNode 5 and toNode 9 reads "#12
                            // Gold: capture x2 5→9".
                            val action = if (entry.isCapture) "capture x${entry.multiCaptureCount}" else "move"
                            Text(
                                text = "#${entry.moveNumber} $playerName: $action ${entry.fromNode}→${entry.toNode}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showStats = false }) {
                    Text("Close")
                }
            },
        )
    }
}

/**
 * Wraps IconButton in a 40dp round, tinted, bordered shell. The caller's description is set
 * through semantics on the button itself, because the icons passed in use a null
 * contentDescription and would leave the button unlabelled.
 */
@Composable
private fun MatchBottomBarIconButton(
    onClick: () -> Unit,
    contentDescription: String,
    content: @Composable () -> Unit,
) {
    // The clip comes before background so the fill is round, and the border is drawn after it so
    // it sits on top of the fill.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(GardenPalette.GlassGreenDark.copy(alpha = 0.5f))
            .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.4f), CircleShape)
            .semantics { this.contentDescription = contentDescription },
    ) {
        content()
    }
}

/**
 * Shows a small pill with a Wi-Fi icon and a label. The connected flag picks the fill, icon tint,
 * text colour, filled or hollow dot, and fallback text, so every visual cue flips together.
 */
@Composable
private fun NetworkStatusChip(
    connected: Boolean,
    statusText: String,
    signalEmoji: String?,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (connected) GardenPalette.LeafGreen.copy(alpha = 0.25f)
                else GardenPalette.DarkWoodBorder.copy(alpha = 0.2f),
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Wifi,
            contentDescription = "Network status",
            modifier = Modifier.size(16.dp),
            tint = if (connected) GardenPalette.LeafGreen else TextWhite.copy(alpha = 0.5f),
        )
        // For example, connected with a blank status and signalEmoji s builds "● Connected s",
        // while disconnected with status "Lost" and no emoji builds "○ Lost".
        val label = buildString {
            append(if (connected) "● " else "○ ")
            // ifBlank also replaces text that is only whitespace, not just an empty string.
            append(statusText.ifBlank { if (connected) "Connected" else "Offline" })
            signalEmoji?.let { append(" $it") }
        }
        Text(
            text = label,
            color = if (connected) GardenPalette.LeafGreen else TextWhite.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}
