/*
 * Builds the turns a player can take during search, applies a chosen turn to a state, and orders
 * moves so that captures come first. generateTurns collects one-step moves to empty neighbours. It
 * then adds capture moves from expandCaptureChains, which tries every first capture and follows
 * longer chains through dfsCaptureChain on cloned states. applyTurn replays a move by recomputing
 * the captures at each step, so the move must come from generateTurns on an equal state. Every
 * capture step goes through applySingleCapture, which moves the attacker and marks the victim
 * dead.
 */
package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.logic.Capture
import com.peldafen.barahbatti.game.logic.CaptureEngine
import com.peldafen.barahbatti.game.logic.TurnManager
import com.peldafen.barahbatti.game.model.GameState

object MoveGenerator {

    /**
     * Normal moves come before capture moves in the result, and an empty list means the player has
     * no legal turn.
     */
    fun generateTurns(state: GameState, player: Int): List<AIMove> {

        val moves = mutableListOf<AIMove>()

        val stones = state.allStones.filter { it.isAlive && it.player == player }

        // Normal moves
        stones.forEach { stone ->
            SearchAccessors.getPossibleMoves(state, stone).forEach { toNode ->
                moves.add(
                    AIMove(
                        stoneId = stone.id,
                        fromNode = stone.currentNode,
                        path = listOf(toNode),
                        capturedStoneIds = emptyList(),
                        isCapture = false
                    )
                )
            }
        }

        // Capture moves with chain expansion
        moves.addAll(expandCaptureChains(state, player))

        // The key leaves out the captured stone ids, so for the same stone and landing path only
        // the first move found is kept. For example, stone 3 jumping to 7 and then to 12 gives the
        // key "3-7-12-true".
        return moves.distinctBy { move ->
            "${move.stoneId}-${move.path.joinToString("-")}-${move.isCapture}"
        }
    }

    fun hasLegalTurn(state: GameState, player: Int): Boolean {
        return generateTurns(state, player).isNotEmpty()
    }

    /**
     * Changes the given state in place and then advances currentPlayer and the turn number. It
     * throws IllegalStateException if the stone or a capture landing cannot be found.
     */
    fun applyTurn(state: GameState, move: AIMove, player: Int) {

        val stone = state.allStones.firstOrNull { it.id == move.stoneId }
            ?: throw IllegalStateException("Attacker stone not found")

        if (move.isCapture) {
            // Each landing node is matched against captures found from the stone's position after
            // the previous jump, so the path must follow the chain's order.
            move.path.forEach { landingNode ->
                val captures = CaptureEngine.findCapturesForStone(
                    stone,
                    state,
                    getStoneAtNode = { nodeId -> SearchAccessors.getStoneAtNode(state, nodeId) },
                    isNodeOccupied = { nodeId -> SearchAccessors.isNodeOccupied(state, nodeId) }
                )

                val capture = captures.firstOrNull { it.landingNode == landingNode }
                    ?: throw IllegalStateException("Invalid capture landing in search")

                applySingleCapture(state, capture)
            }
        } else {
            // A normal move holds exactly one node in its path.
            stone.currentNode = move.path.first()
        }

        state.currentPlayer = TurnManager.nextPlayer(player)
        state.incrementTurnNumber()
    }

    private fun expandCaptureChains(
        state: GameState,
        player: Int
    ): List<AIMove> {

        val stones = state.allStones.filter { it.isAlive && it.player == player }
        val result = mutableListOf<AIMove>()
        // This set is shared across all attackers, so a multi-step chain with the same key is
        // added only once.
        val seen = mutableSetOf<String>()

        stones.forEach { attacker ->

            val firstCaptures = CaptureEngine.findCapturesForStone(
                attacker,
                state,
                getStoneAtNode = { nodeId -> SearchAccessors.getStoneAtNode(state, nodeId) },
                isNodeOccupied = { nodeId -> SearchAccessors.isNodeOccupied(state, nodeId) }
            )

            // Each first capture is recorded on its own as a one-landing move. Its continuations
            // are then searched on a clone, so the caller's state is not changed.
            for (capture in firstCaptures) {

                result.add(
                    AIMove(
                        stoneId = attacker.id,
                        fromNode = attacker.currentNode,
                        path = listOf(capture.landingNode),
                        capturedStoneIds = listOf(capture.capturedStoneId),
                        isCapture = true
                    )
                )

                val cloned = state.cloneForSearch()
                applySingleCapture(cloned, capture)

                dfsCaptureChain(
                    state = cloned,
                    attackerId = attacker.id,
                    originalFromNode = attacker.currentNode,
                    path = listOf(capture.landingNode),
                    capturedIds = listOf(capture.capturedStoneId),
                    results = result,
                    seen = seen
                )
            }
        }

        return result
    }

    /**
     * Recursion ends at a position with no further captures. The chain is recorded only if it has
     * two or more landings, because one-landing captures were already added by
     * expandCaptureChains. Each branch gets its own clone, so sibling captures do not see each
     * other's removals.
     */
    private fun dfsCaptureChain(
        state: GameState,
        attackerId: Int,
        originalFromNode: Int,
        path: List<Int>,
        capturedIds: List<Int>,
        results: MutableList<AIMove>,
        seen: MutableSet<String>
    ) {

        // Returns without recording anything if the attacker id is not in the cloned state.
        val attacker = state.allStones.firstOrNull { it.id == attackerId } ?: return

        val furtherCaptures = CaptureEngine.findCapturesForStone(
            attacker,
            state,
            getStoneAtNode = { nodeId -> SearchAccessors.getStoneAtNode(state, nodeId) },
            isNodeOccupied = { nodeId -> SearchAccessors.isNodeOccupied(state, nodeId) }
        )

        if (furtherCaptures.isEmpty()) {
            if (path.size > 1) {
                val key = "$attackerId-${path.joinToString("-")}"
                if (seen.add(key)) {
                    results.add(
                        AIMove(
                            stoneId = attackerId,
                            fromNode = originalFromNode,
                            path = path,
                            capturedStoneIds = capturedIds,
                            isCapture = true
                        )
                    )
                }
            }
            return
        }

        for (capture in furtherCaptures) {
            val cloned = state.cloneForSearch()
            applySingleCapture(cloned, capture)

            dfsCaptureChain(
                state = cloned,
                attackerId = attackerId,
                originalFromNode = originalFromNode,
                path = path + capture.landingNode,
                capturedIds = capturedIds + capture.capturedStoneId,
                results = results,
                seen = seen
            )
        }
    }

    /**
     * Does nothing if either stone id is missing, and it does not check the landing node itself.
     */
    private fun applySingleCapture(state: GameState, capture: Capture) {

        val attacker = state.allStones.firstOrNull { it.id == capture.attackerStoneId }
            ?: return

        val victim = state.allStones.firstOrNull { it.id == capture.capturedStoneId }
            ?: return

        attacker.currentNode = capture.landingNode
        victim.isAlive = false
    }

    /**
     * Sorts captures first, then by higher captureCount, then by longer path. sortedWith is
     * stable, so ties keep the order in which moves were generated.
     */
    fun orderMoves(moves: List<AIMove>): List<AIMove> {
        return moves.sortedWith(
            compareByDescending<AIMove> { it.isCapture }
                .thenByDescending { it.captureCount }
                .thenByDescending { it.path.size }
        )
    }
}
