/*
 * Lists capture jumps for one stone or for a whole player by walking board adjacency two steps out
 * and passing each candidate to CaptureValidator, which builds a Capture only when every rule
 * holds. Board contents reach this code only through the caller's GameState and two lookup
 * functions. resolveAvailableActions goes through GameRules, which calls back into
 * findCapturesForStone, and splits the combined destinations into plain moves and captures.
 */
package com.peldafen.barahbatti.game.logic

import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.Stone

/**
 * Finds all legal captures for a stone using sequential step-based validation.
 */
object CaptureEngine {

    fun findCapturesForStone(
        stone: Stone,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean
    ): List<Capture> {
        if (!stone.isAlive) return emptyList()

        val fromNode = stone.currentNode
        val fromBoardNode = BoardData.nodeById(fromNode) ?: return emptyList()
        val captures = mutableListOf<Capture>()

        // First step: each neighbour of the stone's node is a possible jumped node, and empty
        // neighbours or own-side stones are skipped before any landing is tried.
        for (jumpedNode in fromBoardNode.neighbours) {
            val victim = getStoneAtNode(jumpedNode) ?: continue
            if (victim.player == stone.player) continue

            val jumpedBoardNode = BoardData.nodeById(jumpedNode) ?: continue
            for (landingNode in jumpedBoardNode.neighbours) {
                // Second step: every neighbour of the jumped node except the start is a landing
                // candidate, and the validator checks emptiness and the straight line.
                if (landingNode == fromNode) continue

                val capture = CaptureValidator.validate(
                    fromNode = fromNode,
                    jumpedNode = jumpedNode,
                    landingNode = landingNode,
                    player = stone.player,
                    state = state,
                    getStoneAtNode = getStoneAtNode,
                    isNodeOccupied = isNodeOccupied
                )
                if (capture != null) {
                    captures.add(capture)
                }
            }
        }

        // Keeps only the first capture found for each landing node, so callers can key captures by
        // landing.
        return captures.distinctBy { it.landingNode }
    }

    /**
     * The attacker-landing key drops repeats of one stone reaching the same node, while different
     * stones landing on one node are all kept.
     */
    fun findCapturesForPlayer(
        player: Int,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean
    ): List<Capture> = state.allStones
        .filter { it.isAlive && it.player == player }
        .flatMap { stone -> findCapturesForStone(stone, state, getStoneAtNode, isNodeOccupied) }
        .distinctBy { capture -> "${capture.attackerStoneId}-${capture.landingNode}" }

    fun findCaptureByLanding(
        stone: Stone,
        landingNode: Int,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean
    ): Capture? = findCapturesForStone(stone, state, getStoneAtNode, isNodeOccupied)
        .firstOrNull { it.landingNode == landingNode }

    fun resolveAvailableActions(
        stone: Stone,
        state: GameState,
        getStoneAtNode: (Int) -> Stone?,
        isNodeOccupied: (Int) -> Boolean,
        normalMovesProvider: (Stone) -> List<Int>
    ): AvailableActions {
        val legal = GameRules.legalDestinationsForStone(
            stone = stone,
            state = state,
            getStoneAtNode = getStoneAtNode,
            isNodeOccupied = isNodeOccupied,
            normalMovesProvider = normalMovesProvider
        )
        // A node reachable both by a plain move and by a capture is reported only as a capture.
        val normalMoves = legal.destinations.filter { destination ->
            !legal.capturesByLanding.containsKey(destination)
        }
        val captures = legal.capturesByLanding.values.toList()
        return AvailableActions(normalMoves = normalMoves, captures = captures)
    }
}
