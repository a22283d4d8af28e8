package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.model.GameState

/**
 * Full-width MiniMax search.
 *
 * ## Algorithm
 * MiniMax recursively explores the game tree up to the given depth
 * in plies, alternating between:
 *   - maximizing (AI's turn): choose the child with the HIGHEST score
 *   - minimizing (opponent's turn): assume opponent picks the child WORST for us
 *
 * At leaf nodes (depth 0 or no legal turns) [BoardEvaluator.evaluate] scores the
 * position from the AI's perspective.
 *
 * The node counter is incremented on every search call to measure call volume.
 */
internal object MiniMax {

    /**
     * Entry function. Returns (score, bestMove) for the AI perspective.
     */
    fun searchAtRoot(
        state: GameState,
        depth: Int,
        aiPlayerId: Int,
        nodeCounter: NodeCounter
    ): Pair<Int, AIMove?> {
        // Turns are searched in generation order. Since only a strictly higher score replaces
        // bestMove, the earliest move wins a tie.
        val moves = MoveGenerator.generateTurns(state, state.currentPlayer)
        // With no legal turn at the root, the position is scored as it stands and no move is
        // returned.
        if (moves.isEmpty()) return BoardEvaluator.evaluate(state, aiPlayerId) to null

        var bestScore = Int.MIN_VALUE
        var bestMove: AIMove? = null

        for (move in moves) {
            // Each move is applied to a fresh cloneForSearch result, so moves never stack on one
            // another.
            val cloned = state.cloneForSearch()
            val owner = state.currentPlayer
            MoveGenerator.applyTurn(cloned, move, owner)

            // Maximize when the AI is the player to move next.
            val score = search(
                cloned, depth - 1,
                maximizing = cloned.currentPlayer == aiPlayerId,
                aiPlayerId = aiPlayerId,
                nodeCounter = nodeCounter
            )
            if (score > bestScore) {
                bestScore = score
                bestMove = move
            }
        }
        return bestScore to bestMove
    }

    /**
     * Recursive minimax search.
     *
     * @param maximizing true → we are maximizing (AI is the current player)
     */
    fun search(
        state: GameState,
        depth: Int,
        maximizing: Boolean,
        aiPlayerId: Int,
        nodeCounter: NodeCounter
    ): Int {
        // Every call is counted, leaves included, so the total grows with the full tree size at
        // this depth.
        nodeCounter.increment()
        if (depth == 0) return BoardEvaluator.evaluate(state, aiPlayerId)

        val owner = state.currentPlayer
        val moves = MoveGenerator.generateTurns(state, owner)
        // A position with no legal turns is scored statically, like a depth-0 leaf.
        if (moves.isEmpty()) return BoardEvaluator.evaluate(state, aiPlayerId)

        return if (maximizing) {
            var best = Int.MIN_VALUE
            for (move in moves) {
                val cloned = state.cloneForSearch()
                MoveGenerator.applyTurn(cloned, move, owner)
                val score = search(cloned, depth - 1,
                    maximizing = cloned.currentPlayer == aiPlayerId,
                    aiPlayerId = aiPlayerId, nodeCounter = nodeCounter
                )
                if (score > best) best = score
            }
            best
        } else {
            var best = Int.MAX_VALUE
            for (move in moves) {
                val cloned = state.cloneForSearch()
                MoveGenerator.applyTurn(cloned, move, owner)
                val score = search(cloned, depth - 1,
                    maximizing = cloned.currentPlayer == aiPlayerId,
                    aiPlayerId = aiPlayerId, nodeCounter = nodeCounter
                )
                if (score < best) best = score
            }
            best
        }
    }
}
