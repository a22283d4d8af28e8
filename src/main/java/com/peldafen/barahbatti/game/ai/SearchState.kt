/*
 * Builds a search copy of a game state by copying the turn fields and then each player's stones
 * one by one. The capture-chain flag always starts off in the clone instead of being taken from
 * the source state.
 */
package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.model.GameState

fun GameState.cloneForSearch(): GameState {

    val clone = GameState()
    clone.currentPlayer = this.currentPlayer
    clone.turnNumber = this.turnNumber
    clone.gameStarted = this.gameStarted
    clone.setCaptureChainActive(false)
    clone.captureAvailable = this.captureAvailable

    // Copy each stone so search changes never touch the original state
    for (stone in this.playerOneStones) {
        clone.playerOneStones.add(stone.copy())
    }

    for (stone in this.playerTwoStones) {
        clone.playerTwoStones.add(stone.copy())
    }

    return clone
}
