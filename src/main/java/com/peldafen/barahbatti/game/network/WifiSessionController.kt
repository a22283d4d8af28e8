/*
 * Runs the nearby-play screen for a two-player match. It holds Compose-observable screen state
 * (phase, status text, connection state, found hosts and the disconnect dialog) and turns user
 * actions into calls on a NearbyNetworkTransport. Hosting or joining first builds a new
 * MatchManager and SyncManager in setupSession, then starts advertising or discovery. Transport
 * callbacks set in init and setupSession update that state as hosts appear, peers connect or the
 * link drops. The SyncManager's callbacks move the phase to MATCH and raise the disconnect dialog,
 * and cleanup clears the sync, the transport and the screen state.
 */
package com.peldafen.barahbatti.game.network

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.peldafen.barahbatti.game.session.MatchManager
import kotlinx.coroutines.CoroutineScope
import kotlin.random.Random

class WifiSessionController(context: Context) {
    val transport: NetworkTransport = NearbyNetworkTransport(context)

    /**
     * Moves from MENU to HOST_LOBBY or JOIN_LOBBY, then to CONNECTING when a peer is requested or
     * connects, and to MATCH once the sync layer reports the match is ready.
     */
    var phase by mutableStateOf(WifiScreenPhase.MENU)
        private set

    var connectionState by mutableStateOf(ConnectionState.IDLE)
        private set

    var statusText by mutableStateOf("Not Connected")
        private set

    var roomCode by mutableStateOf("")
        private set

    var deviceName by mutableStateOf(resolveDeviceName())
        private set

    var isScanning by mutableStateOf(false)
        private set

    /**
     * Holds one entry per endpointId, because onHostFound skips duplicates. It is cleared when
     * hosting, joining, rescanning or cleaning up.
     */
    val discoveredHosts: SnapshotStateList<DiscoveredHost> = mutableStateListOf<DiscoveredHost>()

    var showDisconnectDialog by mutableStateOf(false)
        private set

    /**
     * Replaced by each beginHost or beginJoin and set to null by cleanup, so sendChat returns
     * false until a new session exists.
     */
    var matchManager: MatchManager? = null
        private set
    private var syncManager: SyncManager? = null
    private var networkRole: NetworkRole? = null
    /**
     * Holds the scope from the last beginHost or beginJoin. onWaitAgain cannot start a reconnect
     * until one of them has run.
     */
    private var scope: CoroutineScope? = null

    init {
        transport.onConnectionStateChanged = { state ->
            connectionState = state
            statusText = mapConnectionStatus(state)
        }
        // The count in the status text includes the host just added, so a second distinct host
        // gives "Found 2 nearby player(s)".
        transport.onHostFound = { host ->
            if (discoveredHosts.none { it.endpointId == host.endpointId }) {
                discoveredHosts.add(host)
            }
            if (phase == WifiScreenPhase.JOIN_LOBBY || phase == WifiScreenPhase.MENU) {
                statusText = if (discoveredHosts.isEmpty()) {
                    "Searching..."
                } else {
                    "Found ${discoveredHosts.size} nearby player(s)"
                }
            }
            // In a match only Wait Again runs discovery: finding the same host again reconnects.
            if (phase == WifiScreenPhase.MATCH && host.deviceName == matchManager?.uiState?.opponentName) {
                transport.requestConnection(host.endpointId, deviceName)
            }
        }
        // The empty-list message is shown only during an active scan, so a host lost after
        // joinHost leaves the "Connecting..." text in place.
        transport.onHostLost = { endpointId ->
            discoveredHosts.removeAll { it.endpointId == endpointId }
            if (discoveredHosts.isEmpty() && isScanning) {
                statusText = "No nearby players found"
            }
        }
    }

    private fun mapConnectionStatus(state: ConnectionState): String = when (state) {
        ConnectionState.CONNECTED -> "Connected"
        // Outside the menu, IDLE keeps the current text, so messages set by lobby actions are not
        // overwritten.
        ConnectionState.IDLE -> if (phase == WifiScreenPhase.MENU) "Not Connected" else statusText
        ConnectionState.ADVERTISING -> "Hosting..."
        ConnectionState.DISCOVERING -> "Searching..."
        ConnectionState.REQUESTING,
        ConnectionState.CONNECTING -> "Connecting..."
        ConnectionState.RECONNECTING -> "Reconnecting..."
        ConnectionState.DISCONNECTED -> "Disconnected"
        // A failure during a scan is reported as an empty search rather than as a failed
        // connection.
        ConnectionState.FAILED -> if (isScanning) "No nearby players found" else "Connection failed"
    }

    val localIpAddress: String get() = transport.localIpAddress
    val hostPort: Int get() = transport.hostPort

    fun requiredPermissions(): Array<String> = transport.requiredPermissions()

    fun hasPermissions(): Boolean = transport.hasRequiredPermissions()

    /**
     * Resets only the screen state. It leaves any running transport or existing session untouched.
     */
    fun onScreenOpened() {
        Log.d(TAG, "WiFi Screen Opened")
        phase = WifiScreenPhase.MENU
        statusText = "Not Connected"
        isScanning = false
    }

    fun onPermissionsDenied() {
        statusText = "Permissions required for Nearby play"
        isScanning = false
        phase = WifiScreenPhase.MENU
    }

    /**
     * The room code is generated before setupSession because the MatchManager takes it. Hosting
     * starts last, so the onPeerConnected handler is in place before any peer can arrive.
     */
    fun beginHost(scope: CoroutineScope) {
        Log.d(TAG, "Host Button Clicked")
        this.scope = scope
        networkRole = NetworkRole.HOST
        roomCode = generateRoomCode()
        phase = WifiScreenPhase.HOST_LOBBY
        statusText = "Hosting..."
        isScanning = false
        discoveredHosts.clear()
        setupSession(NetworkRole.HOST, scope)
        transport.startHosting(deviceName, roomCode)
    }

    /**
     * A guest generates no room code, so its MatchManager gets whatever roomCode holds: the last
     * hosted code, or the initial empty value.
     */
    fun beginJoin(scope: CoroutineScope) {
        Log.d(TAG, "Join Button Clicked")
        this.scope = scope
        networkRole = NetworkRole.GUEST
        phase = WifiScreenPhase.JOIN_LOBBY
        discoveredHosts.clear()
        isScanning = true
        statusText = "Searching..."
        setupSession(NetworkRole.GUEST, scope)
        // A scan started from the menu is stopped first, so discovery restarts and reports every host.
        transport.stopAll()
        transport.startDiscovery()
    }

    fun refreshNearbyScan() {
        Log.d(TAG, "Nearby Discovery Started")
        discoveredHosts.clear()
        isScanning = true
        statusText = "Searching..."
        transport.stopAll()
        transport.startDiscovery()
    }

    /**
     * Ignored in HOST_LOBBY, CONNECTING and MATCH, because refreshNearbyScan calls stopAll and
     * would end hosting or a live link.
     */
    fun refreshRooms() {
        if (phase != WifiScreenPhase.JOIN_LOBBY && phase != WifiScreenPhase.MENU) return
        refreshNearbyScan()
    }

    /**
     * Setting isScanning to false stops onHostLost and a FAILED state from showing the "No nearby
     * players found" text while the request is pending.
     */
    fun joinHost(host: DiscoveredHost) {
        phase = WifiScreenPhase.CONNECTING
        statusText = "Connecting..."
        isScanning = false
        matchManager?.setConnectionStatus("Connecting")
        transport.requestConnection(host.endpointId, deviceName)
    }

    /**
     * The message is added to the local chat only after the sync layer reports it was sent, so the
     * chat never shows an unsent line.
     */
    fun sendChat(message: String): Boolean {
        val manager = matchManager ?: return false
        val sent = syncManager?.sendChat(message) ?: false
        if (sent) {
            manager.addLocalChat(message)
        }
        return sent
    }

    /**
     * Does nothing when no session has been set up.
     */
    fun requestNetworkRematch(scope: CoroutineScope) {
        syncManager?.broadcastRematch()
    }

    fun dismissDisconnectDialog() {
        showDisconnectDialog = false
    }

    /**
     * Reconnects using the scope and room code of the last session. If no session was ever
     * started, it only closes the dialog.
     */
    fun onWaitAgain() {
        showDisconnectDialog = false
        val sc = scope ?: return
        syncManager?.attemptReconnect(sc, deviceName, roomCode)
    }

    /**
     * Detach comes before stop so the old session's listeners are removed first. roomCode,
     * networkRole and scope are kept.
     */
    fun cleanup() {
        syncManager?.detach()
        syncManager?.stop()
        transport.stopAll()
        matchManager = null
        syncManager = null
        phase = WifiScreenPhase.MENU
        connectionState = ConnectionState.IDLE
        statusText = "Not Connected"
        isScanning = false
        discoveredHosts.clear()
        showDisconnectDialog = false
    }

    /**
     * Keeps the session and matchManager, and shows the status from the current connection state.
     */
    fun returnToMenu() {
        transport.stopAll()
        phase = WifiScreenPhase.MENU
        isScanning = false
        statusText = if (connectionState == ConnectionState.CONNECTED) "Connected" else "Not Connected"
    }

    /**
     * Unlike returnToMenu, this forces connectionState to IDLE instead of reading it.
     */
    fun cancelHost() {
        transport.stopAll()
        phase = WifiScreenPhase.MENU
        isScanning = false
        statusText = "Not Connected"
        connectionState = ConnectionState.IDLE
    }

    private fun setupSession(role: NetworkRole, scope: CoroutineScope) {
        // The host is always player 1 and the guest player 2.
        val localPlayerId = if (role == NetworkRole.HOST) 1 else 2
        matchManager = MatchManager(
            networkRole = role,
            localPlayerId = localPlayerId,
            roomCode = roomCode
        )
        val manager = matchManager!!
        // The previous session stops its ping loop and listeners before the new one takes over.
        syncManager?.detach()
        val sync = SyncManager(transport, manager, role, localPlayerId, deviceName)
        syncManager = sync
        sync.attach(scope)
        // These callbacks capture this session's manager and sync, so events from a later session
        // go to that session's own objects.
        sync.onOpponentDisconnected = {
            showDisconnectDialog = true
            manager.setNetworkConnected(false)
            statusText = "Disconnected"
        }
        sync.onReconnecting = {
            connectionState = ConnectionState.RECONNECTING
            statusText = "Reconnecting..."
            manager.setConnectionStatus("Reconnecting...")
        }
        sync.onReconnected = {
            connectionState = ConnectionState.CONNECTED
            statusText = "Connected"
            manager.setNetworkConnected(true)
        }
        sync.onMatchReady = {
            phase = WifiScreenPhase.MATCH
            statusText = "Connected"
        }
        manager.onNetworkGameOver = { winnerId ->
            sync.broadcastGameOver(winnerId)
        }
        // For example, a peer that arrives while the dialog is open, or while the status reads
        // "Reconnecting...", resumes the match through onTransportReconnected.
        transport.onPeerConnected = { opponentName ->
            // A peer connecting while a reconnect is pending resumes the session instead of starting a new one
            val wasReconnecting = manager.uiState.connectionStatusText.contains("Reconnect", ignoreCase = true) ||
                connectionState == ConnectionState.RECONNECTING ||
                showDisconnectDialog
            phase = WifiScreenPhase.CONNECTING
            statusText = "Connecting..."
            isScanning = false
            sync.onPeerConnected(opponentName)
            if (wasReconnecting) {
                sync.onTransportReconnected()
                showDisconnectDialog = false
            } else if (role == NetworkRole.GUEST) {
                sync.sendGuestConnect()
            }
        }
    }

    companion object {
        private const val TAG = "BarahBattiWiFi"

        /**
         * The upper bound is exclusive, so codes run from 100000 to 999998 and always have six
         * digits.
         */
        fun generateRoomCode(): String = Random.nextInt(100000, 999999).toString()

        /**
         * A null or blank model name falls back to a fixed label.
         */
        fun resolveDeviceName(): String =
            Build.MODEL?.takeIf { it.isNotBlank() } ?: "Android Device"
    }
}
