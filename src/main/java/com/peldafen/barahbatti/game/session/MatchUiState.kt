/*
 * Holds one immutable snapshot of everything a match screen shows: piece counts, whose turn it is,
 * timers already formatted as text, overlays, the result, AI and network status, chat and move
 * history. As a data class, any change is made by building a new copy. The defaults describe a
 * fresh match: turn 1, player 1 to move, empty lists and no result.
 */
package com.peldafen.barahbatti.game.session

import com.peldafen.barahbatti.game.model.HistoryEntry
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.model.MatchResult
import com.peldafen.barahbatti.game.network.SignalLevel

/**
 * Players are identified by Int ids. currentPlayer, humanPlayerId and localPlayerId all default to
 * 1, so on a fresh state the local or human side moves first. lastMoveFrom, lastMoveTo,
 * matchResult and signalLevel stay null until a value is set.
 */
data class MatchUiState(
    val turnNumber: Int = 1,
    val blackProfile: PlayerProfile = PlayerProfile.defaultBlack(),
    val goldProfile: PlayerProfile = PlayerProfile.defaultGold(),
    val blackPieces: Int = 0,
    val goldPieces: Int = 0,
    val currentPlayer: Int = 1,
    val captureAvailable: Boolean = false,
    val captureChainActive: Boolean = false,
    val lastMoveFrom: Int? = null,
    val lastMoveTo: Int? = null,
    val matchTimeText: String = "00:00",
    val turnTimeText: String = "00:00",
    val overlay: MatchOverlay = MatchOverlay.NONE,
    val matchResult: MatchResult? = null,
    val movesPlayed: Int = 0,
    val captures: Int = 0,
    val menuVisible: Boolean = false,
    val aiThinking: Boolean = false,
    val aiName: String = "",
    val isAiMatch: Boolean = false,
    val humanPlayerId: Int = 1,
    val difficultyLabel: String? = null,
    val isNetworkMatch: Boolean = false,
    val localPlayerId: Int = 1,
    val waitingForOpponent: Boolean = false,
    val opponentName: String = "",
    val networkConnected: Boolean = false,
    val connectionStatusText: String = "",
    val signalLevel: SignalLevel? = null,
    val roomCode: String = "",
    val chatMessages: List<UiChatMessage> = emptyList(),
    val historyEntries: List<HistoryEntry> = emptyList(),
    val canUndo: Boolean = false
)
