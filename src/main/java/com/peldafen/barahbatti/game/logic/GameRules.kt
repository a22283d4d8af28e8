/*
 * Holds fixed rule constants and merges CaptureEngine's captures with caller-supplied plain moves
 * into one legal action set per stone. legalDestinationsForStone is the shared core:
 * resolveActionForDestination and CaptureEngine.resolveAvailableActions both call it, and
 * state.captureChainActive decides whether plain moves are offered. The logging helpers write rule
 * and victory state to the Android debug log.
 */
package com.peldafen.barahbatti.game.logic

import android.util.Log
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.Stone

/**
 * Core Barah-Batti rules.
 *
 * status: 2 players only; 12 pieces each. Captures are optional.
 */
object GameRules {
    private const val TAG = "BarahBattiRules"

    const val PLAYER_COUNT = 2
    const val PIECES_PER_PLAYER = 12

    /** Capture is optional — not mandatory when pieces are captureable. */
    const val FORCED_CAPTURE = false

    const val VICTORY_REQUIRES_ZERO_OPPONENT_STONES = true

    fun centerNodeId(): Int = 24

    fun playerHasCapturesAvailable(
        player: Int,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean
    ): Boolean = CaptureEngine.findCapturesForPlayer(
        player, state, getStoneAtNode, isNodeOccupied
    ).isNotEmpty()

    fun legalDestinationsForStone(
        stone: Stone,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean,
        normalMovesProvider: (Stone) -> List<Int>
    ): StoneLegalActions {
        // Captures are searched even while a chain is active, so during a chain the only
        // destinations left are capture landings.
        val captures = CaptureEngine.findCapturesForStone(stone, state, getStoneAtNode, isNodeOccupied)
        val captureLandings = captures.map { it.landingNode }

        // No simple moves while a capture chain is in progress.
        val normalMoves = if (state.captureChainActive) {
            emptyList()
        } else {
            normalMovesProvider(stone)
        }

        // Plain moves come first, then each capture landing not already listed; for example, moves
        // [5, 9] with captures landing on 9 and 13 give [5, 9, 13].
        val destinations = mutableListOf<Int>()
        destinations.addAll(normalMoves)
        for (landing in captureLandings) {
            if (landing !in destinations) destinations.add(landing)
        }
        // Captures from findCapturesForStone are already unique per landing, so the map holds one
        // capture per destination node.
        return StoneLegalActions(
            destinations = destinations.distinct(),
            capturesByLanding = captures.associateBy { it.landingNode }
        )
    }

    fun resolveActionForDestination(
        stone: Stone,
        destinationNode: Int,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean,
        normalMovesProvider: (Stone) -> List<Int>
    ): Pair<ResolvedActionType, Capture?> {
        val actions = legalDestinationsForStone(stone, state, getStoneAtNode, isNodeOccupied, normalMovesProvider)
        // A destination outside the legal list also yields NORMAL_MOVE with no capture, and
        // CAPTURE comes back only when a capture lands on the chosen node.
        if (destinationNode !in actions.destinations) {
            return ResolvedActionType.NORMAL_MOVE to null
        }
        val capture = actions.capturesByLanding[destinationNode]
        return if (capture != null) {
            ResolvedActionType.CAPTURE to capture
        } else {
            ResolvedActionType.NORMAL_MOVE to null
        }
    }

    fun logRuleState(
        state: GameState,
        moveType: String,
        captureChosen: Boolean,
        additionalCaptureExists: Boolean
    ) {
        Log.d(TAG, "Move Type: $moveType")
        // Capture availability is recomputed here with lookups that scan allStones for an alive
        // stone on the node, not with lookups passed in by a caller.
        Log.d(TAG, "Capture Available: ${playerHasCapturesAvailable(
            state.currentPlayer, state, { node -> state.allStones.firstOrNull {
                it.isAlive && it.currentNode == node
            } }, { node -> state.allStones.any {
                it.isAlive && it.currentNode == node
            } }
        )}")
        Log.d(TAG, "Capture Chosen: $captureChosen")
        Log.d(TAG, "Additional Capture Exists: $additionalCaptureExists")
        // Player 1 is logged as Black and player 2 as Gold.
        Log.d(TAG, "Remaining Black: ${state.aliveStoneCount(1)}")
        Log.d(TAG, "Remaining Gold: ${state.aliveStoneCount(2)}")
    }

    fun logVictoryCheck(opponentAlive: Int, winnerFound: Boolean) {
        Log.d(TAG, "Victory Check: opponentAlive=$opponentAlive winner=$winnerFound")
    }
}
