/*
 * Runs the Wi-Fi multiplayer flow in one composable. A single remembered WifiSessionController
 * holds the session, and its phase picks what is drawn: the menu, host lobby, join lobby,
 * connecting status or match screen. Actions that need runtime permissions go through
 * runWithPermissions. It runs them at once when the controller reports the permissions held;
 * otherwise it parks them in pendingAction and launches a request whose callback runs them only if
 * every permission was granted. The controller is cleaned up when the screen leaves composition
 * and before each exit home, and a disconnect dialog can be drawn over any phase.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.peldafen.barahbatti.game.network.ConnectionState
import com.peldafen.barahbatti.game.network.WifiScreenPhase
import com.peldafen.barahbatti.game.network.WifiSessionController
import com.peldafen.barahbatti.ui.components.wifi.ConnectionStatus
import com.peldafen.barahbatti.ui.components.wifi.DisconnectDialog
import com.peldafen.barahbatti.ui.components.wifi.HostLobby
import com.peldafen.barahbatti.ui.components.wifi.JoinLobby
import com.peldafen.barahbatti.ui.components.wifi.WifiHomeMenu

/**
 * Used only for the debug log written after the screen-open call.
 */
private const val TAG = "BarahBattiWiFi"

@Composable
fun WifiScreen(onExitHome: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one controller across recompositions; without it each recomposition would
    // build a fresh controller and lose the session's phase and connections.
    val session = remember { WifiSessionController(context) }

    // Keyed on Unit, so onScreenOpened runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        session.onScreenOpened()
        android.util.Log.d(TAG, "UI Render Complete")
    }

    DisposableEffect(Unit) {
        // Runs when WifiScreen leaves composition. Several exit handlers below also call cleanup
        // before onExitHome, so cleanup can be reached more than once for the same controller.
        onDispose { session.cleanup() }
    }

    // Action deferred until the requested permissions have been granted.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The callback receives a map from each requested permission to whether it was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.all { it }) {
            pendingAction.value?.invoke()
        } else {
            session.onPermissionsDenied()
        }
        // Cleared in both branches so a later permission result cannot replay a stale action.
        pendingAction.value = null
    }

    // Disabled during MATCH, so back presses there fall through to other handlers. In CONNECTING
    // the handler is enabled but hits the else branch, so back is consumed and nothing happens.
    BackHandler(enabled = session.phase != WifiScreenPhase.MATCH) {
        when (session.phase) {
            WifiScreenPhase.HOST_LOBBY -> {
                session.cancelHost()
            }
            WifiScreenPhase.JOIN_LOBBY -> session.returnToMenu()
            WifiScreenPhase.MENU -> {
                session.cleanup()
                onExitHome()
            }
            else -> Unit
        }
    }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        when (session.phase) {
            WifiScreenPhase.MENU ->
                WifiHomeMenu(
                    statusText = session.statusText,
                    hosts = session.discoveredHosts,
                    isScanning = session.isScanning,
                    onCreateGame = {
                        runWithPermissions(session, permissionLauncher, pendingAction) {
                            session.beginHost(scope)
                        }
                    },
                    onJoinGame = {
                        runWithPermissions(session, permissionLauncher, pendingAction) {
                            session.beginJoin(scope)
                        }
                    },
                    onScanNearby = {
                        runWithPermissions(session, permissionLauncher, pendingAction) {
                            session.refreshNearbyScan()
                        }
                    },
                    onBack = {
                        session.cleanup()
                        onExitHome()
                    },
                )
            WifiScreenPhase.HOST_LOBBY -> {
                // The lobby shows 2 players once the connection state is CONNECTED and 1 in every
                // other state.
                val opponentJoined = session.connectionState == ConnectionState.CONNECTED
                HostLobby(
                    deviceName = session.deviceName,
                    roomCode = session.roomCode,
                    playerCount = if (opponentJoined) 2 else 1,
                    statusText =
                        when {
                            // The first matching state wins. The controller's statusText is shown
                            // only when the state is none of these three, and "Waiting for
                            // opponent..." is used when that text is blank.
                            session.connectionState == ConnectionState.CONNECTED -> "Opponent connected!"
                            session.connectionState == ConnectionState.CONNECTING -> "Connecting..."
                            session.connectionState == ConnectionState.ADVERTISING -> "Hosting..."
                            else -> session.statusText.ifBlank { "Waiting for opponent..." }
                        },
                    onBack = { session.cancelHost() },
                )
                // While CONNECTING, a ConnectionStatus is drawn in the same Box after HostLobby.
                // The local device is named as host, and the guest falls back to "Guest" when
                // there is no match manager or opponent name.
                if (session.connectionState == ConnectionState.CONNECTING) {
                    ConnectionStatus(
                        hostName = session.deviceName,
                        guestName = session.matchManager?.uiState?.opponentName ?: "Guest",
                        connectionState = session.connectionState,
                        statusText = "Connecting",
                    )
                }
            }
            WifiScreenPhase.JOIN_LOBBY ->
                JoinLobby(
                    hosts = session.discoveredHosts,
                    isScanning = session.isScanning,
                    statusText = session.statusText,
                    onHostSelected = { host ->
                        runWithPermissions(session, permissionLauncher, pendingAction) {
                            session.joinHost(host)
                        }
                    },
                    onRefresh = {
                        runWithPermissions(session, permissionLauncher, pendingAction) {
                            session.refreshRooms()
                        }
                    },
                    onBack = { session.returnToMenu() },
                )
            WifiScreenPhase.CONNECTING -> {
                val matchManager = session.matchManager
                // Player id 1 is treated as host and 2 as guest. For example, with localPlayerId
                // 2, hostName is the opponent name or "Host" and guestName is the device name. A
                // null matchManager makes both flags false, so both names fall back to the
                // opponent name or the defaults.
                val localIsHost = matchManager?.localPlayerId == 1
                val localIsGuest = matchManager?.localPlayerId == 2
                val statusText = matchManager?.uiState?.connectionStatusText ?: session.statusText
                ConnectionStatus(
                    hostName = if (localIsHost) {
                        session.deviceName
                    } else {
                        matchManager?.uiState?.opponentName ?: "Host"
                    },
                    guestName = if (localIsGuest) {
                        session.deviceName
                    } else {
                        matchManager?.uiState?.opponentName ?: "Guest"
                    },
                    connectionState = session.connectionState,
                    statusText = statusText,
                )
            }
            WifiScreenPhase.MATCH -> {
                val matchManager = session.matchManager
                // In MATCH without a match manager, a reconnecting status is shown instead of
                // MatchScreen.
                if (matchManager != null) {
                    MatchScreen(
                        onExitHome = {
                            session.cleanup()
                            onExitHome()
                        },
                        externalMatchManager = matchManager,
                        onSendChat = session::sendChat,
                        onNetworkRematch = { session.requestNetworkRematch(scope) },
                    )
                } else {
                    ConnectionStatus(
                        hostName = session.deviceName,
                        guestName = "Opponent",
                        connectionState = session.connectionState,
                        statusText = session.statusText.ifBlank { "Reconnecting..." },
                    )
                }
            }
        }
        // Placed after the phase content in the Box, so it is composed on top of whichever phase
        // is showing.
        if (session.showDisconnectDialog) {
            DisconnectDialog(
                isReconnecting = session.connectionState == ConnectionState.RECONNECTING,
                onWaitAgain = { session.onWaitAgain() },
                onReturnHome = {
                    session.cleanup()
                    onExitHome()
                },
            )
        }
    }
}

/**
 * Either runs the action now or defers it until the permission callback registered in WifiScreen
 * decides whether to run it.
 */
private fun runWithPermissions(
    session: WifiSessionController,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pendingAction: MutableState<(() -> Unit)?>,
    action: () -> Unit,
) {
    if (session.hasPermissions()) {
        action()
    } else {
        // Only one deferred action is held, so a second request made before the callback arrives
        // replaces the first.
        pendingAction.value = action
        permissionLauncher.launch(session.requiredPermissions())
    }
}
