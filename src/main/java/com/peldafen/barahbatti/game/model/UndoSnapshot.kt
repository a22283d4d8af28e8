/*
 * Holds the game state for one undo step: stone snapshots, node occupancy with nullable entries,
 * turn data, capture flags and last-move endpoints.
 */
package com.peldafen.barahbatti.game.model

data class UndoSnapshot(
    val stones: List<StoneSnapshot>,
    val nodeOccupancy: Map<Int, Int?>,
    val currentPlayer: Int,
    val turnNumber: Int,
    val captureChainActive: Boolean,
    val captureAvailable: Boolean,
    val lastMoveFrom: Int?,
    val lastMoveTo: Int?
)
