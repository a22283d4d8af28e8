/*
 * Board queries for search that look only at alive stones in the given state, so a captured stone
 * frees its node. getPossibleMoves returns the unoccupied neighbours, or an empty list if the node
 * id is unknown.
 */
package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.Stone

object SearchAccessors {

    fun getStoneAtNode(state: GameState, nodeId: Int): Stone? =
        state.allStones.firstOrNull { it.isAlive && it.currentNode == nodeId }

    fun isNodeOccupied(state: GameState, nodeId: Int): Boolean =
        state.allStones.any { it.isAlive && it.currentNode == nodeId }

    fun getPossibleMoves(state: GameState, stone: Stone): List<Int> {
        val node = BoardData.nodeById(stone.currentNode) ?: return emptyList()
        return node.neighbours.filter { neighbourId -> !isNodeOccupied(state, neighbourId) }
    }
}
