/*
 * Checks a proposed one-step move against game state and board adjacency, returning a Move only if
 * all checks pass.
 */
package com.peldafen.barahbatti.game.logic

import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.model.GameState

object MoveValidator {

    fun validate(
        fromNode: Int,
        toNode: Int,
        player: Int,
        state: GameState,
        isNodeOccupied: (Int) -> Boolean
    ): Move? {
        // Picks the first living stone on fromNode; an empty node yields null.
        val stone = state.allStones.firstOrNull {
            it.isAlive && it.currentNode == fromNode
        } ?: return null

        if (stone.player != player) return null

        val node = BoardData.nodeById(fromNode) ?: return null
        val isAdjacent = node.neighbours.contains(toNode)
        if (!isAdjacent) return null

        // Occupancy comes from the caller's predicate rather than from state, so both must agree.
        val occupied = isNodeOccupied(toNode)
        if (occupied) return null

        return Move(
            fromNode = fromNode,
            toNode = toNode,
            player = player
        )
    }
}
