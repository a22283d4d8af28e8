package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.model.GameState

/**
 * Alpha-Beta Pruning search.
 *
 * ## How it works
 * Alpha-beta improves upon MiniMax by maintaining two bounds:
 *   - **alpha** (α): the best score the maximizing player can guarantee so far.
 *   - **beta** (β): the best score the minimizing player can guarantee so far.
 *
 * At each node:
 * - If the MAX node finds a child with score >= β, it prunes (stops searching
 *   remaining children) because the MIN parent already has a better option.
 * - If the MIN node finds a child with score <= α, it prunes.
 *
 * ## Move ordering matters
 * Alpha-beta is most effective when good moves are searched first. We apply
 * [MoveGenerator.orderMoves] at every node.
 */
internal object AlphaBeta {

    /**
     * Entry function that searches the entire subtree from the root.
     * Returns (score, bestMove) for the AI perspective.
     */
    fun searchAtRoot(
        state: GameState,
        depth: Int,
        aiPlayerId: Int,
        nodeCounter: NodeCounter
    ): Pair<Int, AIMove?> {
        // Moves are ordered before searching so that strong replies tend to raise alpha early and
        // cut off more of the later siblings.
        val moves = MoveGenerator.orderMoves(
            MoveGenerator.generateTurns(state, state.currentPlayer)
        )
        // With no legal turn at the root, the position is scored as it stands and no move is
        // returned.
        if (moves.isEmpty()) return BoardEvaluator.evaluate(state, aiPlayerId) to null

        // Scores come from evaluate(), so they are always above Int.MIN_VALUE and the first move
        // searched always sets bestMove.
        var bestScore = Int.MIN_VALUE
        var bestMove: AIMove? = null
        // At the root only alpha is raised, never beta, so no root move is ever pruned. Later
        // moves are searched with a narrower window.
        var alpha = Int.MIN_VALUE
        val beta = Int.MAX_VALUE

        for (move in moves) {
            val cloned = state.cloneForSearch()
            val owner = state.currentPlayer
            // The turn is applied to the result of cloneForSearch rather than to state, so every
            // sibling starts from the same position.
            MoveGenerator.applyTurn(cloned, move, owner)
            val score = search(
                cloned, depth - 1, alpha, beta,
                cloned.currentPlayer == aiPlayerId,
                aiPlayerId, nodeCounter
            )
            if (score > bestScore) {
                bestScore = score
                bestMove = move
            }
            // Root scores after the first may be only upper bounds, but strict > keeps them from
            // replacing a real best move.
            if (score > alpha) alpha = score
        }
        return bestScore to bestMove
    }

    /**
     * Recursive alpha-beta search.
     * Prunes when `alpha >= beta` (i.e., the current branch cannot improve
     * the result relative to choices already considered).
     */
    fun search(
        state: GameState,
        depth: Int,
        alpha: Int,
        beta: Int,
        maximizing: Boolean,
        aiPlayerId: Int,
        nodeCounter: NodeCounter
    ): Int {
        // Every call is counted, including leaves and cutoff nodes.
        nodeCounter.increment()
        if (depth == 0) return BoardEvaluator.evaluate(state, aiPlayerId)

        val owner = state.currentPlayer
        val moves = MoveGenerator.orderMoves(
            MoveGenerator.generateTurns(state, owner)
        )
        // With no legal turns this is a leaf. evaluate() gives WIN_SCORE or LOSE_SCORE only when a
        // side has no stones left.
        if (moves.isEmpty()) return BoardEvaluator.evaluate(state, aiPlayerId)

        // These are local copies. Bounds narrowed here go down to the children but never back up
        // to the caller.
        var a = alpha
        var b = beta

        return if (maximizing) {
            var best = Int.MIN_VALUE
            for (move in moves) {
                val cloned = state.cloneForSearch()
                MoveGenerator.applyTurn(cloned, move, owner)
                val score = search(
                    cloned, depth - 1, a, b,
                    cloned.currentPlayer == aiPlayerId,
                    aiPlayerId, nodeCounter
                )
                if (score > best) best = score
                if (score > a) a = score
                // Once a >= b, the minimizing parent already has a reply at most b, so this line
                // cannot be chosen. best is then a lower bound, not an exact score.
                if (a >= b) break    // beta cutoff — prune remaining children
            }
            best
        } else {
            var best = Int.MAX_VALUE
            for (move in moves) {
                val cloned = state.cloneForSearch()
                MoveGenerator.applyTurn(cloned, move, owner)
                val score = search(
                    cloned, depth - 1, a, b,
                    cloned.currentPlayer == aiPlayerId,
                    aiPlayerId, nodeCounter
                )
                if (score < best) best = score
                if (score < b) b = score
                // Here best is only an upper bound, because the maximizing parent already holds a
                // line worth at least a.
                if (a >= b) break    // alpha cutoff — prune remaining children
            }
            best
        }
    }
}
