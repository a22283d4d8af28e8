/*
 * Converts game packets to and from UTF-8 JSON bytes and builds network snapshots of game state,
 * move history and match statistics. buildSnapshotFromMatch collects these values from a
 * MatchManager and passes them to buildSnapshot. applySnapshot passes a received snapshot to the
 * GameManager to restore. syncBoardOccupancy rewrites the shared BoardData occupancy and returns
 * nothing.
 */
package com.peldafen.barahbatti.game.network

import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.HistoryEntry
import com.peldafen.barahbatti.game.session.MatchManager

import kotlin.text.Charsets

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object GameSerializer {
    /**
     * ignoreUnknownKeys lets JSON with extra keys still decode, and encodeDefaults writes fields
     * even when they hold their default values.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun encode(packet: GamePacket): ByteArray =
        json.encodeToString(packet).toByteArray(Charsets.UTF_8)

    /**
     * Any exception while decoding, such as JSON that does not match GamePacket, returns null
     * instead of propagating.
     */
    fun decodeOrNull(bytes: ByteArray): GamePacket? =
        try {
            json.decodeFromString<GamePacket>(bytes.decodeToString())
        } catch (_: Exception) {
            null
        }

    /**
     * With history and stats left out, the snapshot has no moves and default-constructed stats.
     */
    fun buildSnapshot(
        state: GameState,
        history: List<HistoryEntry> = emptyList(),
        stats: NetworkMatchStats = NetworkMatchStats(),
    ): NetworkGameSnapshot = NetworkGameSnapshot(
        currentPlayer = state.currentPlayer,
        turnNumber = state.turnNumber,
        captureChainActive = state.captureChainActive,
        captureAvailable = state.captureAvailable,
        stones = state.allStones.map { NetworkStoneData(it.id, it.player, it.currentNode, it.isAlive) },
        history = history.map {
            NetworkHistoryEntry(
                moveNumber = it.moveNumber,
                player = it.player,
                fromNode = it.fromNode,
                toNode = it.toNode,
                isCapture = it.isCapture,
                multiCaptureCount = it.multiCaptureCount,
            )
        },
        stats = stats,
    )

    fun buildSnapshotFromMatch(matchManager: MatchManager): NetworkGameSnapshot =
        buildSnapshot(
            state = matchManager.gameState,
            history = matchManager.historyEntries,
            stats = NetworkMatchStats(
                movesPlayed = matchManager.movesPlayed,
                captures = matchManager.capturesCount,
                multiCaptures = matchManager.multiCapturesCount,
                longestCaptureChain = matchManager.longestCaptureChain,
            ),
        )

    fun applySnapshot(gameManager: GameManager, snapshot: NetworkGameSnapshot) {
        gameManager.restoreFromSnapshot(snapshot)
    }

    fun syncBoardOccupancy(state: GameState) {
        // Every node is cleared first so nodes left by moved or captured stones keep no stale
        // owner. Then each living stone marks its node with its player. A stone whose node id
        // nodeById does not resolve is skipped by the safe call.
        BoardData.nodes.forEach { it.occupiedBy = null }
        state.allStones.filter { it.isAlive }.forEach { stone ->
            BoardData.nodeById(stone.currentNode)?.occupiedBy = stone.player
        }
    }
}
