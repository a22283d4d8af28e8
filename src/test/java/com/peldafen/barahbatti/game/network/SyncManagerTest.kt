package com.peldafen.barahbatti.game.network

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.session.MatchManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    /** A connected link that records what goes out; incoming packets are handed to the receiver it holds. */
    private class Wire : NetworkTransport by NearbyNetworkTransport(ApplicationProvider.getApplicationContext()) {
        val sent = mutableListOf<GamePacket>()
        override val isConnected = true
        override fun send(packet: GamePacket) = sent.add(packet)
        fun receive(packet: GamePacket) {
            onPayloadReceived!!(GameSerializer.encode(packet))
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun drain() = sent.filter { it.type != PacketType.PING }.also { sent.clear() }
    }

    private val scope = MainScope()
    private val wire = Wire()
    private val start = GameSerializer.buildSnapshot(GameManager().apply { initializeGame() }.state)
    /** Black 16 can jump 24 to 20 and go on; Gold 12 can jump 13 to 14 and go on over 15. */
    private val chains = NetworkGameSnapshot(1, 9, false, true, listOf(16, 13, 15, 24, 21, 12).mapIndexed { id, node -> NetworkStoneData(id, if (id < 3) 1 else 2, node, true) })

    @After
    fun stop() = scope.cancel()

    private fun MatchManager.stone(id: Int) = gameState.allStones.single { it.id == id }

    @Test
    fun hostRejectsWrongTurnAndIllegalIntentsAndBroadcastsWhatItApplies() {
        val match = MatchManager(networkRole = NetworkRole.HOST, localPlayerId = 1)
        SyncManager(wire, match, NetworkRole.HOST, 1, "Host").attach(scope)
        match.startNewMatch(scope)

        // Gold moves 16 -> 24 while it is Black's turn.
        wire.receive(GamePacket(PacketType.MOVE, playerId = 2, stoneId = 18, fromNode = 16, toNode = 24))
        var out = wire.drain()
        assertEquals(listOf(PacketType.REJECT, PacketType.SYNC), out.map { it.type })
        assertEquals(1, out[1].snapshot!!.currentPlayer)

        // The host's own move 20 -> 24 is applied and broadcast.
        match.gameManager.handleNodeTap(20)
        match.gameManager.handleNodeTap(24)
        match.gameManager.completeMove()
        out = wire.drain()
        assertEquals(listOf(PacketType.MOVE, PacketType.TURN_CHANGE), out.map { it.type })
        assertEquals(listOf(8, 20, 24, 2), listOf(out[0].stoneId, out[0].fromNode, out[0].toNode, out[1].playerId))

        // Gold's turn: 16 -> 19 is not a neighbour, so it is refused and the board stays.
        wire.receive(GamePacket(PacketType.MOVE, playerId = 2, stoneId = 18, fromNode = 16, toNode = 19))
        assertEquals(listOf(PacketType.REJECT, PacketType.SYNC), wire.drain().map { it.type })
        assertEquals(16, match.stone(18).currentNode)

        // The legal jump 16 over 24 to 20 is applied and broadcast; the turn goes back to Black.
        wire.receive(GamePacket(PacketType.CAPTURE, playerId = 2, attackerStoneId = 18, landingNode = 20))
        match.gameManager.completeCapture()
        out = wire.drain()
        assertEquals(listOf(PacketType.CAPTURE, PacketType.TURN_CHANGE), out.map { it.type })
        assertEquals(listOf(8, 24, 20, 1), listOf(out[0].capturedStoneId, out[0].jumpedNode, out[0].landingNode, out[1].playerId))
        assertFalse(match.stone(8).isAlive)
        assertEquals(1, match.gameState.currentPlayer)

        // The guest's ping is echoed once; an echo, even of an older ping, is not answered.
        wire.receive(GamePacket(PacketType.PING, senderName = "Guest", pingNonce = 5))
        wire.receive(GamePacket(PacketType.PING, pingNonce = 1))
        assertEquals(listOf(5L to null), wire.sent.filter { (it.pingNonce ?: 100) < 100 }.map { it.pingNonce to it.senderName })

        // A SYNC without a snapshot is the guest asking for the host's position.
        wire.receive(GamePacket(PacketType.SYNC, senderName = "Guest"))
        assertEquals(1, wire.drain().single().snapshot!!.currentPlayer)

        // Black stops its chain by tapping its stone; Gold stops its chain with a TURN_CHANGE. Both ends are broadcast.
        match.gameManager.restoreFromSnapshot(chains)
        match.gameManager.run { handleNodeTap(16); handleNodeTap(20); completeCapture(); handleNodeTap(20) }
        out = wire.drain()
        assertEquals(listOf(PacketType.MULTI_CAPTURE, PacketType.TURN_CHANGE), out.map { it.type })
        assertEquals(2, out[1].playerId)
        wire.receive(GamePacket(PacketType.CAPTURE, playerId = 2, attackerStoneId = 5, landingNode = 14))
        match.gameManager.completeCapture()
        wire.receive(GamePacket(PacketType.TURN_CHANGE, playerId = 1))
        out = wire.drain()
        assertEquals(listOf(PacketType.MULTI_CAPTURE, PacketType.TURN_CHANGE), out.map { it.type })
        assertEquals(listOf(1, 1), listOf(out[1].playerId, match.gameState.currentPlayer))
    }

    @Test
    fun guestAppliesBroadcastsAndFollowsRejectSyncGameOverAndRematch() {
        val match = MatchManager(networkRole = NetworkRole.GUEST, localPlayerId = 2)
        var ready = false
        val sync = SyncManager(wire, match, NetworkRole.GUEST, 2, "Guest")
        sync.onMatchReady = { ready = true }
        sync.attach(scope)
        sync.onPeerConnected("Host")
        wire.receive(GamePacket(PacketType.SYNC, snapshot = start))
        assertTrue(ready)
        assertEquals(24, match.gameState.allStones.size)

        // The host's move is applied.
        wire.receive(GamePacket(PacketType.MOVE, playerId = 1, stoneId = 8, fromNode = 20, toNode = 24))
        match.gameManager.completeMove()
        assertEquals(24, match.stone(8).currentNode)
        assertFalse(match.uiState.waitingForOpponent)

        // The guest's own jump only goes out as an intent, and the board waits for the host.
        match.gameManager.handleNodeTap(16)
        match.gameManager.handleNodeTap(20)
        val intent = wire.drain().single()
        assertEquals(listOf(PacketType.CAPTURE, 2, 18, 20), listOf(intent.type, intent.playerId, intent.attackerStoneId, intent.landingNode))
        assertTrue(match.stone(8).isAlive)
        assertTrue(match.uiState.waitingForOpponent)

        wire.receive(GamePacket(PacketType.REJECT, message = "Capture rejected by host"))
        assertFalse(match.uiState.waitingForOpponent)
        assertEquals("Capture rejected by host", match.uiState.connectionStatusText)

        // The host's snapshot puts the guest back on the host's position.
        wire.receive(GamePacket(PacketType.SYNC, snapshot = start))
        assertEquals(20, match.stone(8).currentNode)
        assertEquals(1, match.gameState.currentPlayer)

        wire.receive(GamePacket(PacketType.GAME_OVER, winnerId = 1))
        assertEquals(MatchOverlay.DEFEAT, match.uiState.overlay)

        // A rematch starts a new match and keeps the opponent and the link.
        wire.receive(GamePacket(PacketType.REMATCH))
        assertEquals(MatchOverlay.NONE, match.uiState.overlay)
        assertEquals("Host", match.uiState.blackProfile.name)
        assertTrue(match.uiState.networkConnected)

        // Gold's own chain goes on after the host's confirmation; tapping its stone ends it with a TURN_CHANGE.
        wire.receive(GamePacket(PacketType.SYNC, snapshot = chains.copy(currentPlayer = 2)))
        match.gameManager.handleNodeTap(12)
        match.gameManager.handleNodeTap(14)
        assertEquals(PacketType.CAPTURE, wire.drain().single().type)
        wire.receive(GamePacket(PacketType.MULTI_CAPTURE, playerId = 2, attackerStoneId = 5, landingNode = 14, chainContinues = true))
        match.gameManager.completeCapture()
        assertFalse(match.uiState.waitingForOpponent)
        match.gameManager.handleNodeTap(14)
        assertEquals(listOf(PacketType.TURN_CHANGE to 1), wire.drain().map { it.type to it.playerId })
        // A TURN_CHANGE that disagrees with the board (the host stopped its own chain) makes the guest ask for a SYNC.
        wire.receive(GamePacket(PacketType.TURN_CHANGE, playerId = 2))
        assertNull(wire.drain().single { it.type == PacketType.SYNC }.snapshot)
        // A snapshot taken mid-chain carries no selection: Gold takes up its stone and ends the chain.
        wire.receive(GamePacket(PacketType.SYNC, snapshot = chains.copy(currentPlayer = 2, captureChainActive = true)))
        match.gameManager.run { handleNodeTap(12); handleNodeTap(12) }
        assertEquals(listOf(PacketType.TURN_CHANGE to 1), wire.drain().map { it.type to it.playerId })
    }
}
