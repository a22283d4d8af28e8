/*
 * Checks one proposed jump from, over and onto three nodes against the board and the stones, and
 * returns the matching Capture or null at the first rule that fails.
 */
package com.peldafen.barahbatti.game.logic

import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.Stone

/**
 * Sequential capture legality.
 *
 * Order: attacker at fromNode → adjacent opponent at jumpedNode →
 * adjacent landing → empty landing → collinear line.
 */
object CaptureValidator {

    fun validate(
        fromNode: Int,
        jumpedNode: Int,
        landingNode: Int,
        player: Int,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean
    ): Capture? {
        // The attacker is the first alive stone on fromNode in state.allStones, found without the
        // getStoneAtNode lookup, and it must belong to player.
        val attacker = state.allStones.firstOrNull { it.isAlive && it.currentNode == fromNode }
            ?: return null
        if (attacker.player != player) return null

        val fromBoardNode = BoardData.nodeById(fromNode) ?: return null
        if (jumpedNode !in fromBoardNode.neighbours) return null

        val victim = getStoneAtNode(jumpedNode) ?: return null
        if (victim.player == player || !victim.isAlive) return null

        val jumpedBoardNode = BoardData.nodeById(jumpedNode) ?: return null
        if (landingNode !in jumpedBoardNode.neighbours) return null
        if (landingNode == fromNode) return null

        // The landing must be empty and on one line with from and jumped, so a jump that bends at
        // the jumped node is refused.
        if (isNodeOccupied(landingNode)) return null
        if (!BoardData.isCollinear(fromNode, jumpedNode, landingNode)) return null

        return Capture(
            attackerStoneId = attacker.id,
            capturedStoneId = victim.id,
            fromNode = fromNode,
            jumpedNode = jumpedNode,
            landingNode = landingNode
        )
    }
}
