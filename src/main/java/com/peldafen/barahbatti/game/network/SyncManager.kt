/*
 * Keeps two peers of a networked match in step over a transport, with the host holding the
 * authoritative game state. attach wires the transport callbacks and game-manager hooks. On the
 * host, committed moves and captures are broadcast; on the guest, local intents are intercepted
 * and sent to the host instead. Incoming bytes are decoded, moved onto the main dispatcher and
 * routed by packet type to handlers that apply, reject or resync. guestIntentPending and the
 * waiting-for-opponent state track a guest intent until the host answers, and a ping loop feeds
 * the signal level; attach must run before packets flow, and detach or stop undo its hooks.
 */
package com.peldafen.barahbatti.game.network

import android.util.Log
import com.peldafen.barahbatti.game.logic.CommitInterceptor
import com.peldafen.barahbatti.game.logic.GameActionListener
import com.peldafen.barahbatti.game.session.MatchManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Authoritative game synchronization over [NetworkTransport].
 *
 * Turn rules:
 *  - Guest may send MOVE/CAPTURE only when [GameState.currentPlayer] == its player id.
 *  - Host validates legality, commits via [GameManager], then broadcasts.
 *  - Host also rejects out-of-turn packets defensively.
 *  - Every packet carries an increasing [GamePacket.packetSeq].
 */
class SyncManager(
    private val transport: NetworkTransport,
    private val matchManager: MatchManager,
    val role: NetworkRole,
    private val localPlayerId: Int,
    private val localName: String,
) {
    companion object {
        private const val TAG = "BarahBattiNet"
    }

    /**
     * Scope given to attach. While it is null, runOnMain runs blocks inline and every
     * scope?.launch block is skipped.
     */
    private var scope: CoroutineScope? = null
    /**
     * Handle to the ping loop, cancelled by detach and replaced whenever the loop is restarted.
     */
    private var pingJob: Job? = null
    /**
     * Last sequence number handed out; nextSeq pre-increments, so the first packet gets 1.
     */
    private var packetSeq = 0L

    /**
     * Nonce of the newest ping sent; an echo carrying any other nonce, such as one from an earlier
     * ping, is ignored.
     */
    private var lastPingSentAt = 0L
    private var lastPingRttMs = 0L

    /**
     * Time of the last disconnect, read by attemptReconnect's 15000 ms window. While it is still
     * 0, elapsed time is huge and any attempt returns at once.
     */
    private var disconnectAtMs = 0L
    /**
     * Stays true across disconnects, since handleDisconnect ORs it with the transport's current
     * state.
     */
    private var wasConnected = false

    /**
     * Optional listeners; a null one is skipped. onOpponentDisconnected and onReconnected run
     * through runOnMain, onReconnecting runs on the caller of attemptReconnect, and onMatchReady
     * runs in a coroutine on the attached scope.
     */
    var onOpponentDisconnected: (() -> Unit)? = null
    var onReconnected: (() -> Unit)? = null
    var onReconnecting: (() -> Unit)? = null
    var onMatchReady: (() -> Unit)? = null

    /**
     * Must be called before any traffic. A second call replaces the earlier hooks and restarts the
     * ping loop.
     */
    fun attach(scope: CoroutineScope) {
        this.scope = scope
        transport.onPayloadReceived = { bytes -> handlePayload(bytes) }
        transport.onEndpointDisconnected = { handleDisconnect() }
        // A chain ended early passes the turn without a capture; a TURN_CHANGE tells the other side.
        matchManager.gameManager.chainEndListener = { broadcastTurnChange() }

        if (role == NetworkRole.HOST) {
            // The host applies moves itself, so it listens for commits and mirrors each one to the
            // guest afterwards.
            matchManager.gameManager.actionListener = object : GameActionListener {
                override fun onMoveCommitted(stoneId: Int, fromNode: Int, toNode: Int) {
                    broadcastMove(stoneId, fromNode, toNode)
                    // A commit on the host also ends any guest intent still waiting for an answer,
                    // whichever side made the move.
                    guestIntentPending = false
                    matchManager.setWaitingForOpponent(false)
                    Log.d(TAG, "Move Synced")
                }

                override fun onCaptureCommitted(
                    attackerStoneId: Int,
                    capturedStoneId: Int,
                    fromNode: Int,
                    jumpedNode: Int,
                    landingNode: Int,
                    chainContinues: Boolean,
                ) {
                    broadcastCapture(
                        attackerStoneId,
                        capturedStoneId,
                        fromNode,
                        jumpedNode,
                        landingNode,
                        chainContinues,
                    )
                    // During a chain the guest keeps waiting; only the last jump releases it.
                    if (!chainContinues) {
                        guestIntentPending = false
                        matchManager.setWaitingForOpponent(false)
                    }
                    Log.d(TAG, "Move Synced")
                }
            }
        } else {
            // The guest does not commit locally. The interceptor sends the intent, and its boolean
            // result tells the game manager whether the intent went out. The move is applied when
            // the host's broadcast reaches handleMovePacket.
            matchManager.gameManager.commitInterceptor = object : CommitInterceptor {
                override fun onMoveIntent(stoneId: Int, fromNode: Int, toNode: Int): Boolean {
                    // Out of turn, the intent is refused locally and no packet is sent.
                    if (matchManager.gameState.currentPlayer != localPlayerId) return false
                    if (!transport.isConnected) {
                        matchManager.setConnectionStatus("Not connected — move not sent")
                        return false
                    }
                    // Pending is set before sending, so the wait covers the whole round trip; a
                    // failed send undoes it below.
                    guestIntentPending = true
                    matchManager.setWaitingForOpponent(true)
                    val sent = send(
                        GamePacket(
                            type = PacketType.MOVE,
                            packetSeq = nextSeq(),
                            senderName = localName,
                            playerId = localPlayerId,
                            stoneId = stoneId,
                            fromNode = fromNode,
                            toNode = toNode,
                        ),
                    )
                    if (!sent) {
                        guestIntentPending = false
                        matchManager.setWaitingForOpponent(false)
                        matchManager.setConnectionStatus("Not connected — move not sent")
                    }
                    return sent
                }

                // Mirrors onMoveIntent, but sends only the attacker and landing node, the two
                // values the host's applyRemoteCapture takes.
                override fun onCaptureIntent(attackerStoneId: Int, landingNode: Int): Boolean {
                    if (matchManager.gameState.currentPlayer != localPlayerId) return false
                    if (!transport.isConnected) {
                        matchManager.setConnectionStatus("Not connected — capture not sent")
                        return false
                    }
                    guestIntentPending = true
                    matchManager.setWaitingForOpponent(true)
                    val sent = send(
                        GamePacket(
                            type = PacketType.CAPTURE,
                            packetSeq = nextSeq(),
                            senderName = localName,
                            playerId = localPlayerId,
                            landingNode = landingNode,
                            attackerStoneId = attackerStoneId,
                        ),
                    )
                    if (!sent) {
                        guestIntentPending = false
                        matchManager.setWaitingForOpponent(false)
                        matchManager.setConnectionStatus("Not connected — capture not sent")
                    }
                    return sent
                }
            }
        }

        // Started for both roles. Each tick checks the connection, so the loop may start before a
        // peer joins.
        startPingLoop(scope)
    }

    /** Records the connected opponent and marks the match as connected. */
    fun onPeerConnected(opponent: String) {
        // opponentName is set at once, while the MatchManager updates and wasConnected go through
        // runOnMain.
        opponentName = opponent
        runOnMain {
            matchManager.setOpponentName(opponent)
            matchManager.setNetworkConnected(true)
            wasConnected = true
        }
    }

    /** Called after the transport link has been recovered. */
    fun onTransportReconnected() {
        // State is reset on the main dispatcher; the handshake below is sent right away without
        // waiting for that reset.
        runOnMain {
            guestIntentPending = false
            matchManager.setWaitingForOpponent(false)
            matchManager.setNetworkConnected(true)
            matchManager.setConnectionStatus("Reconnected")
            onReconnected?.invoke()
        }
        // The guest's CONNECT makes the host reply CONNECTED, call startNetworkMatch and send a
        // SYNC; the host instead pushes its snapshot directly.
        if (role == NetworkRole.GUEST) {
            sendGuestConnect()
        } else {
            sendSync()
        }
    }

    /**
     * Opens the handshake from the guest with the room code; the send result is ignored.
     */
    fun sendGuestConnect() {
        send(
            GamePacket(
                type = PacketType.CONNECT,
                packetSeq = nextSeq(),
                senderName = localName,
                playerId = localPlayerId,
                roomCode = matchManager.roomCode,
            ),
        )
    }

    /**
     * Removes attach's hooks but keeps the scope and the transport link, so packets sent
     * afterwards still go out.
     */
    fun detach() {
        pingJob?.cancel()
        transport.onPayloadReceived = null
        transport.onEndpointDisconnected = null
        matchManager.gameManager.actionListener = null
        matchManager.gameManager.commitInterceptor = null
        matchManager.gameManager.chainEndListener = null
    }

    /**
     * Order matters: detach stops handling of incoming payloads, DISCONNECT goes out while the
     * link is still up, and only then are all connections stopped.
     */
    fun stop() {
        detach()
        send(GamePacket(type = PacketType.DISCONNECT, packetSeq = nextSeq(), senderName = localName))
        transport.stopAll()
    }

    private fun startPingLoop(scope: CoroutineScope) {
        pingJob?.cancel()
        // Each tick uses the current time as the nonce and records it, so only the newest ping's
        // echo is measured. The first ping leaves as soon as the loop starts.
        pingJob = scope.launch {
            while (isActive) {
                if (transport.isConnected) {
                    val nonce = System.currentTimeMillis()
                    lastPingSentAt = nonce
                    send(
                        GamePacket(
                            type = PacketType.PING,
                            packetSeq = nextSeq(),
                            senderName = localName,
                            pingNonce = nonce,
                        ),
                    )
                }
                // Cancelling pingJob ends this delay and the loop with it.
                delay(3000L)
            }
        }
    }

    private fun handlePayload(bytes: ByteArray) {
        // Decoding runs on the transport's calling thread; only the decoded packet is handed to
        // the main dispatcher.
        val packet = GameSerializer.decodeOrNull(bytes)
        if (packet == null) {
            Log.w(TAG, "Dropped undecodable packet")
            return
        }
        runOnMain { processPacket(packet) }
    }

    private fun processPacket(packet: GamePacket) {
        // Role checks live inside the handlers, not in this routing.
        when (packet.type) {
            PacketType.CONNECT -> handleConnect(packet)
            PacketType.CONNECTED -> {
                // A CONNECTED without a name keeps the name already known.
                opponentName = packet.senderName ?: opponentName
                matchManager.setOpponentName(opponentName)
            }
            PacketType.MOVE -> handleMovePacket(packet)
            PacketType.CAPTURE, PacketType.MULTI_CAPTURE -> handleCapturePacket(packet)
            PacketType.TURN_CHANGE -> handleTurnChange(packet)
            PacketType.GAME_OVER -> handleGameOver(packet)
            PacketType.PING -> handlePing(packet)
            PacketType.DISCONNECT -> handleDisconnect()
            PacketType.SYNC -> handleSync(packet)
            PacketType.CHAT -> {
                // A chat with no text is dropped; a missing sender shows as Opponent.
                val text = packet.message ?: return
                matchManager.onChatReceived(packet.senderName ?: "Opponent", text)
            }
            PacketType.REJECT -> handleReject(packet)
            PacketType.REMATCH -> handleRematch()
        }
    }

    /**
     * Both roles take the sender's name, falling back to Guest. Only the host answers: it replies
     * CONNECTED, then in a coroutine starts the network match and sends a SYNC snapshot, so the
     * guest begins from the host's state.
     */
    private fun handleConnect(packet: GamePacket) {
        opponentName = packet.senderName ?: "Guest"
        matchManager.setOpponentName(opponentName)
        if (role == NetworkRole.HOST) {
            send(
                GamePacket(
                    type = PacketType.CONNECTED,
                    packetSeq = nextSeq(),
                    senderName = localName,
                    playerId = null,
                    roomCode = matchManager.roomCode,
                ),
            )
            scope?.launch {
                // startNetworkMatch finishes before sendSync, so the snapshot describes the new
                // match.
                matchManager.startNetworkMatch(scope!!)
                sendSync()
                onMatchReady?.invoke()
            }
        }
    }

    private var opponentName: String = ""
    /**
     * On the guest this is true from sending an intent until a broadcast, a REJECT or a SYNC
     * settles it. On the host it is only ever cleared.
     */
    private var guestIntentPending = false

    /**
     * A packet missing stone, target or player is dropped silently; fromNode is not read here.
     */
    private fun handleMovePacket(packet: GamePacket) {
        val stoneId = packet.stoneId ?: return
        val toNode = packet.toNode ?: return
        val packetPlayer = packet.playerId ?: return

        if (role == NetworkRole.HOST) {
            // Example with the host as player 1: a packet for player 1 is always refused, and one
            // for player 2 is refused while currentPlayer is 1.
            if (packetPlayer == localPlayerId || packetPlayer != matchManager.gameState.currentPlayer) {
                Log.d(TAG, "Rejected illegal move: wrong turn")
                rejectGuestIntent("Move rejected: not your turn")
                return
            }
            val ok = matchManager.gameManager.applyRemoteMove(stoneId, toNode)
            // Only a failed apply is answered from here, with a REJECT followed by a full
            // snapshot.
            if (!ok) {
                Log.d(TAG, "Rejected illegal move")
                rejectGuestIntent("Move rejected by host")
            }
            return
        }

        // Guest: Host broadcast is authoritative.
        if (packet.playerId == localPlayerId && guestIntentPending) {
            guestIntentPending = false
        }
        // The result is ignored. If the broadcast does not apply, the following TURN_CHANGE
        // mismatch triggers requestSync.
        matchManager.gameManager.applyRemoteMove(stoneId, toNode)
        matchManager.setWaitingForOpponent(false)
    }

    private fun handleCapturePacket(packet: GamePacket) {
        val attackerId = packet.attackerStoneId ?: return
        val landingNode = packet.landingNode ?: return
        val packetPlayer = packet.playerId ?: return

        if (role == NetworkRole.HOST) {
            // Same turn check as for moves.
            if (packetPlayer == localPlayerId || packetPlayer != matchManager.gameState.currentPlayer) {
                Log.d(TAG, "Rejected illegal capture: wrong turn")
                rejectGuestIntent("Capture rejected: not your turn")
                return
            }
            val ok = matchManager.gameManager.applyRemoteCapture(attackerId, landingNode)
            if (!ok) {
                Log.d(TAG, "Rejected illegal capture")
                rejectGuestIntent("Capture rejected by host")
            }
            return
        }

        // The guest applies every capture broadcast, whoever made it, and ignores the result.
        matchManager.gameManager.applyRemoteCapture(attackerId, landingNode)
        // A missing chainContinues counts as false, ending the chain. A chain that goes on for the
        // local player hands the board back for its next jump.
        val chainContinues = packet.chainContinues == true
        // Example: a MULTI_CAPTURE in the host's chain keeps the guest waiting; the final CAPTURE,
        // or a continuing chain whose currentPlayer is the guest, releases it.
        if (!chainContinues || matchManager.gameState.currentPlayer == localPlayerId) {
            guestIntentPending = false
            matchManager.setWaitingForOpponent(false)
        }
    }

    private fun handleReject(packet: GamePacket) {
        // Only the guest reacts; a REJECT reaching the host is ignored.
        if (role != NetworkRole.GUEST) return
        guestIntentPending = false
        matchManager.setWaitingForOpponent(false)
        // Shows the host's text, or a default when the packet has none.
        matchManager.setConnectionStatus(packet.message ?: "Move rejected")
    }

    /**
     * Called only from the host's rejection paths. Besides the REJECT, it sends a full snapshot,
     * so the guest returns to the host's state when handleSync applies it.
     */
    private fun rejectGuestIntent(message: String) {
        guestIntentPending = false
        matchManager.setWaitingForOpponent(false)
        send(
            GamePacket(
                type = PacketType.REJECT,
                packetSeq = nextSeq(),
                message = message,
            ),
        )
        sendSync()
    }

    private fun handleTurnChange(packet: GamePacket) {
        // A TURN_CHANGE without playerId is dropped.
        val nextPlayer = packet.playerId ?: return
        // From the guest it ends the guest's capture chain early, which the host then broadcasts.
        if (role == NetworkRole.HOST) {
            // Ignored on the host's own turn, so a stray TURN_CHANGE does not end the host's
            // chain.
            if (matchManager.gameState.currentPlayer != localPlayerId) matchManager.gameManager.endCaptureChainEarly()
            return
        }
        // The guest acts on a mismatch by asking for a resync. While a broadcast move is still
        // animating (input locked) the turn has not passed yet, so that is no mismatch.
        if (matchManager.gameState.currentPlayer != nextPlayer && !matchManager.gameState.isInputLocked) {
            requestSync()
        }
    }

    private fun handleGameOver(packet: GamePacket) {
        // Only the guest applies GAME_OVER; a packet without winnerId is ignored.
        if (role == NetworkRole.HOST) return
        val winner = packet.winnerId
        if (winner != null) {
            matchManager.applyNetworkGameOver(winner)
        }
    }

    /**
     * Both peers send PING every 3 s and the reply also uses type PING. A ping carries its sender's
     * name and the echo does not, so an echo is never answered; only the most recent nonce
     * measures the round trip.
     */
    private fun handlePing(packet: GamePacket) {
        // A ping without a nonce is dropped.
        val nonce = packet.pingNonce ?: return
        if (packet.type == PacketType.PING) {
            if (packet.senderName == null) {
                // Echo of our own ping: measure round trip, do not answer again.
                if (lastPingSentAt == nonce) {
                    // Example: a ping sent at 10000 ms whose echo arrives at 10120 ms gives 120
                    // ms, which updateSignal rates GOOD.
                    lastPingRttMs = System.currentTimeMillis() - nonce
                    updateSignal()
                }
            } else {
                send(
                    GamePacket(
                        type = PacketType.PING,
                        packetSeq = nextSeq(),
                        pingNonce = nonce,
                    ),
                )
            }
        }
        Log.d(TAG, "Ping")
    }

    private fun handleSync(packet: GamePacket) {
        // On the host a SYNC (which the guest sends without a snapshot) asks for the host's state.
        if (role == NetworkRole.HOST) {
            requestSync()
            return
        }
        // The guest ignores a SYNC without a snapshot.
        val snap = packet.snapshot ?: return
        // Game state, then stats, then the UI refresh, so the refresh reads the restored state.
        GameSerializer.applySnapshot(matchManager.gameManager, snap)
        matchManager.restoreStatsFromSnapshot(snap)
        matchManager.refreshUiState()
        guestIntentPending = false
        matchManager.setWaitingForOpponent(false)
        // On the guest, every applied snapshot also runs startNetworkMatch with true and fires
        // onMatchReady. This includes snapshots sent after a REJECT or a reconnect.
        if (role == NetworkRole.GUEST) {
            scope?.launch {
                matchManager.startNetworkMatch(scope!!, true)
                onMatchReady?.invoke()
            }
        }
        Log.d(TAG, "Move Synced")
    }

    private fun handleRematch() {
        // Either side may start a rematch. The receiver starts a new match, and the host follows
        // with a snapshot so both boards match.
        scope?.launch {
            matchManager.startNewMatch(scope!!)
            if (role == NetworkRole.HOST) sendSync()
            onMatchReady?.invoke()
        }
    }

    private fun handleDisconnect() {
        // Reached from the transport callback or from a DISCONNECT packet; the time opens
        // attemptReconnect's window.
        disconnectAtMs = System.currentTimeMillis()
        wasConnected = transport.isConnected || wasConnected
        runOnMain {
            matchManager.setNetworkConnected(false)
            onOpponentDisconnected?.invoke()
        }
    }

    fun attemptReconnect(scope: CoroutineScope, deviceName: String, roomCode: String) {
        // Example: a disconnect at 100000 ms allows attempts until 115000 ms; later calls return
        // without effect.
        val elapsed = System.currentTimeMillis() - disconnectAtMs
        if (elapsed > 15000L) return
        onReconnecting?.invoke()
        matchManager.setConnectionStatus("Reconnecting...")
        Log.d(TAG, "Reconnect Attempt")
        // Each attempt tears down the transport and restarts it by role: the host hosts again
        // under the same room code, and the guest rediscovers.
        transport.stopAll()
        if (role == NetworkRole.HOST) {
            transport.startHosting(deviceName, roomCode)
        } else {
            transport.startDiscovery()
        }
    }

    fun sendSync() {
        // Builds a full snapshot from the match; this is what the guest's handleSync applies.
        send(
            GamePacket(
                type = PacketType.SYNC,
                packetSeq = nextSeq(),
                snapshot = GameSerializer.buildSnapshotFromMatch(matchManager),
            ),
        )
    }

    fun requestSync() {
        // The guest's request is a SYNC without a snapshot, which the host answers with sendSync.
        // On the host, a request simply sends its own snapshot.
        if (role == NetworkRole.GUEST) {
            send(GamePacket(type = PacketType.SYNC, packetSeq = nextSeq(), senderName = localName))
        } else {
            sendSync()
        }
    }

    fun broadcastGameOver(winnerId: Int) {
        // Only the guest acts on this packet.
        send(GamePacket(type = PacketType.GAME_OVER, packetSeq = nextSeq(), winnerId = winnerId))
    }

    fun broadcastRematch() {
        // REMATCH is sent first, and this side then starts its own new match. Only the host
        // follows with a snapshot.
        send(GamePacket(type = PacketType.REMATCH, packetSeq = nextSeq()))
        scope?.launch {
            matchManager.startNewMatch(scope!!)
            if (role == NetworkRole.HOST) sendSync()
        }
    }

    private fun broadcastMove(stoneId: Int, fromNode: Int, toNode: Int) {
        // Every broadcast move is followed by a TURN_CHANGE computed from currentPlayer at that
        // moment.
        send(
            GamePacket(
                type = PacketType.MOVE,
                packetSeq = nextSeq(),
                playerId = matchManager.gameState.currentPlayer,
                stoneId = stoneId,
                fromNode = fromNode,
                toNode = toNode,
            ),
        )
        broadcastTurnChange()
    }

    private fun broadcastCapture(
        attackerStoneId: Int,
        capturedStoneId: Int,
        fromNode: Int,
        jumpedNode: Int,
        landingNode: Int,
        chainContinues: Boolean,
    ) {
        // MULTI_CAPTURE marks a jump with more to come; the receiver routes both types to
        // handleCapturePacket.
        val type = if (chainContinues) PacketType.MULTI_CAPTURE else PacketType.CAPTURE
        send(
            GamePacket(
                type = type,
                packetSeq = nextSeq(),
                playerId = localPlayerId,
                attackerStoneId = attackerStoneId,
                capturedStoneId = capturedStoneId,
                fromNode = fromNode,
                jumpedNode = jumpedNode,
                landingNode = landingNode,
                chainContinues = chainContinues,
            ),
        )
        // TURN_CHANGE is sent only after the last jump of a chain.
        if (!chainContinues) {
            broadcastTurnChange()
        }
    }

    private fun broadcastTurnChange() {
        // Example: currentPlayer 1 gives 2, and any other value, 2 included, gives 1.
        val next = if (matchManager.gameState.currentPlayer == 1) 2 else 1
        send(
            GamePacket(
                type = PacketType.TURN_CHANGE,
                packetSeq = nextSeq(),
                playerId = next,
            ),
        )
    }

    private fun updateSignal() {
        // Example: 79 ms is EXCELLENT, 80 to 199 ms is GOOD, and 200 ms or more is WEAK.
        val level = when {
            lastPingRttMs < 80 -> SignalLevel.EXCELLENT
            lastPingRttMs < 200 -> SignalLevel.GOOD
            else -> SignalLevel.WEAK
        }
        matchManager.setSignalLevel(level)
        matchManager.setConnectionStatus("Connected • ${lastPingRttMs}ms")
    }

    /**
     * Checks the connection first and reports a failure in the status line; returns whether the
     * transport took the packet.
     */
    fun sendChat(message: String): Boolean {
        if (!transport.isConnected) {
            matchManager.setConnectionStatus("Not connected — chat not sent")
            return false
        }
        val sent = send(
            GamePacket(
                type = PacketType.CHAT,
                packetSeq = nextSeq(),
                senderName = localName,
                message = message,
            ),
        )
        if (!sent) {
            matchManager.setConnectionStatus("Chat failed to send")
        }
        return sent
    }

    /**
     * Every outgoing packet passes here; the boolean is the transport's own result.
     */
    private fun send(packet: GamePacket): Boolean = transport.send(packet)

    /**
     * Pre-increment: a counter at 0 yields 1 on the first call.
     */
    private fun nextSeq(): Long = ++packetSeq

    private fun runOnMain(block: () -> Unit) {
        // Main.immediate runs the block at once when already on the main thread and dispatches it
        // otherwise. With no scope, the block runs inline on the caller.
        val activeScope = scope
        if (activeScope != null) activeScope.launch(Dispatchers.Main.immediate) { block() } else block()
    }
}
