/*
 * Chooses a move for the AI player on Dispatchers.Default, at a search depth set by the difficulty
 * and the alive stones of players 1 and 2. Alpha-beta difficulties take the move from
 * AlphaBeta.searchAtRoot, then may re-score each root turn to pick randomly among near-best ones.
 * Other difficulties score each root turn with MiniMax and pick the same way. Timing and node
 * counts are logged and returned in an AIDecision.
 */
package com.peldafen.barahbatti.game.ai

import android.util.Log
import com.peldafen.barahbatti.game.model.GameState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

class AIController(
    val difficulty: Difficulty,
    val aiPlayerId: Int = 2
) {

    /**
     * In the MiniMax path, a position with no root turns leaves the move null and the evaluation
     * at Int.MIN_VALUE.
     */
    suspend fun chooseMove(rootState: GameState): AIDecision = withContext(Dispatchers.Default) {
        val totalStones = rootState.aliveStoneCount(1) + rootState.aliveStoneCount(2)
        val depth = difficulty.searchDepth(totalStones)
        val nodeCounter = NodeCounter()
        // All search runs on this clone rather than rootState, and each root turn is applied to a
        // further clone of it.
        val state = rootState.cloneForSearch()

        Log.d(TAG, "AI Searching...")

        var bestMove: AIMove? = null
        var bestScore: Int = Int.MIN_VALUE
        val searchStartTime = System.currentTimeMillis()

        if (difficulty.usesAlphaBeta()) {
            val alphaBetaResult = AlphaBeta.searchAtRoot(
                state = state,
                depth = depth,
                aiPlayerId = aiPlayerId,
                nodeCounter = nodeCounter
            )
            bestScore = alphaBetaResult.first
            bestMove = alphaBetaResult.second
        } else {
            val scoredMoves = mutableListOf<Pair<AIMove, Int>>()
            val rootTurns = MoveGenerator.generateTurns(state, state.currentPlayer)
            for (root in rootTurns) {
                val child = state.cloneForSearch()
                MoveGenerator.applyTurn(child, root, state.currentPlayer)
                // Each child is searched one ply shallower, maximizing when the AI is the player
                // to move in that child.
                val score = MiniMax.search(
                    state = child,
                    depth = depth - 1,
                    maximizing = child.currentPlayer == aiPlayerId,
                    aiPlayerId = aiPlayerId,
                    nodeCounter = nodeCounter
                )
                scoredMoves.add(root to score)
            }

            if (scoredMoves.isNotEmpty()) {
                val randomnessMargin = difficulty.randomnessMargin()
                val maxScore = scoredMoves.maxOf { it.second }
                // With a best score of 50 and a margin of 10, every move scoring 40 or more is a
                // candidate; a margin of 0 keeps only ties for best.
                val candidates = scoredMoves.filter { it.second >= maxScore - randomnessMargin }
                val chosen = candidates.random(Random)
                bestMove = chosen.first
                bestScore = chosen.second
            }
        }

        // Measured before the optional re-scoring pass, so the reported time leaves that pass out.
        val searchTime = System.currentTimeMillis() - searchStartTime

        // Re-score every root move so one within the randomness margin of the best can be picked at random
        if (difficulty.usesAlphaBeta() && bestMove != null) {
            val randomnessMargin = difficulty.randomnessMargin()
            // A margin of zero or less keeps the searchAtRoot move and skips the extra searches.
            if (randomnessMargin > 0) {
                val scoredMoves = mutableListOf<Pair<AIMove, Int>>()
                val rootTurns = MoveGenerator.generateTurns(state, state.currentPlayer)
                for (root in rootTurns) {
                    val child = state.cloneForSearch()
                    MoveGenerator.applyTurn(child, root, state.currentPlayer)
                    val score = AlphaBeta.search(
                        state = child,
                        depth = depth - 1,
                        alpha = Int.MIN_VALUE,
                        beta = Int.MAX_VALUE,
                        maximizing = child.currentPlayer == aiPlayerId,
                        aiPlayerId = aiPlayerId,
                        nodeCounter = nodeCounter
                    )
                    scoredMoves.add(root to score)
                }

                // Falls back to the searchAtRoot score when there are no root turns.
                val maxScore = scoredMoves.maxOfOrNull { it.second } ?: bestScore
                val candidates = scoredMoves.filter { it.second >= maxScore - randomnessMargin }
                if (candidates.isNotEmpty()) {
                    val chosen = candidates.random(Random)
                    bestMove = chosen.first
                    bestScore = chosen.second
                }
            }
        }

        Log.d(TAG, "Depth: $depth")
        Log.d(TAG, "Evaluation: $bestScore")
        Log.d(TAG, "Chosen Move: $bestMove")
        Log.d(TAG, "Search Time: ${searchTime}ms")
        Log.d(TAG, "Nodes Explored: ${nodeCounter.getNodesExplored()}")

        // The node count includes both passes, since they share one NodeCounter.
        return@withContext AIDecision(
            move = bestMove,
            depth = depth,
            evaluation = bestScore,
            nodesExplored = nodeCounter.getNodesExplored(),
            searchTimeMs = searchTime
        )
    }

    companion object {
        const val AI_NAME = "BarahBatti Master"
        private const val TAG = "BarahBattiAI"
    }
}
