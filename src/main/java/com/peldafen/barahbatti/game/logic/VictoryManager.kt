/*
 * Decides whether a match has ended after a move. checkWinner tests the mover's opponent first for
 * zero living stones and then for having no legal turn, while checkBlockedPlayer applies only the
 * second test to a given player. Null means play continues.
 */
package com.peldafen.barahbatti.game.logic

import com.peldafen.barahbatti.game.ai.MoveGenerator
import com.peldafen.barahbatti.game.model.GameState

object VictoryManager {

    fun checkWinner(state: GameState, playerWhoJustMoved: Int): WinnerResult? {
        // Any mover other than 1 treats player 1 as the opponent.
        val otherPlayer = if (playerWhoJustMoved == 1) 2 else 1

        val loserAliveCount = state.aliveStoneCount(otherPlayer)

        GameRules.logVictoryCheck(
            loserAliveCount,
            loserAliveCount == 0
        )

        if (loserAliveCount == 0) {
            return WinnerResult(
                winnerId = playerWhoJustMoved,
                loserId = otherPlayer,
                reason = VictoryReason.NO_PIECES
            )
        }

        val currentPlayer = state.currentPlayer
        // The no-move test runs only when state.currentPlayer already names the opponent.
        if (currentPlayer == otherPlayer) {
            if (!MoveGenerator.hasLegalTurn(state, currentPlayer)) {
                return WinnerResult(
                    winnerId = playerWhoJustMoved,
                    loserId = otherPlayer,
                    reason = VictoryReason.NO_LEGAL_MOVES
                )
            }
        }

        return null
    }

    fun checkBlockedPlayer(state: GameState, blockedPlayerId: Int): WinnerResult? {
        // A player with no stones left gets null here, leaving that case to checkWinner.
        if (state.aliveStoneCount(blockedPlayerId) == 0) return null

        if (!MoveGenerator.hasLegalTurn(state, blockedPlayerId)) {
            return WinnerResult(
                winnerId = if (blockedPlayerId == 1) 2 else 1,
                loserId = blockedPlayerId,
                reason = VictoryReason.NO_LEGAL_MOVES
            )
        }

        return null
    }
}
