package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.logic.CaptureEngine
import com.peldafen.barahbatti.game.model.GameState

/**
 * Static position evaluation function.
 * Returns a score from the perspective of [perspectivePlayerId]:
 *   - Positive = good for that player.
 *   - Higher = better position.
 *
 * ## Evaluation factors (in order of weight)
 *
 * 1. **Piece count difference** — most important. Each stone = 100 points.
 *
 * 2. **Mobility** — number of legal turns. More moves =
 *    more tactical freedom. Weight: 8 per available move.
 *
 * 3. **Immediate captures** — captures available right now.
 *    Weight: 15 per available capture.
 *
 * 4. **Multi-capture potential** — the largest capture count among the
 *    available capturing turns. Weight: 25 per captured stone.
 *
 * 5. **Opponent mobility** — an extra penalty per opponent move.
 *
 * 6. **End-game bonus** — when few pieces remain, the piece count difference
 *    gets extra weight.
 */
internal object BoardEvaluator {

    // Tuning weights — adjust these to change AI personality.
    private const val PIECE_COUNT_WEIGHT      = 100
    private const val MOBILITY_WEIGHT         = 8
    private const val CAPTURE_OPP_WEIGHT      = 15
    private const val MULTICAPTURE_WEIGHT     = 25   // bonus on top of CAPTURE_OPP
    private const val OPP_MOBILITY_WEIGHT     = 6    // penalty per opponent move
    private const val ENDGAME_WEIGHT          = 20   // when few stones remain

    /**
     * WIN_SCORE and LOSE_SCORE are outside normal eval ranges.
     * They are returned for terminal states.
     */
    const val WIN_SCORE  =  100_000
    const val LOSE_SCORE = -100_000

    fun evaluate(state: GameState, perspectivePlayerId: Int): Int {
        // Players are 1 and 2. Any id other than 1 is treated as facing player 1.
        val opponentId = if (perspectivePlayerId == 1) 2 else 1

        val aiAlive  = state.aliveStoneCount(perspectivePlayerId)
        val oppAlive = state.aliveStoneCount(opponentId)

        // ── Terminal states ──────────────────────────────────────────────────
        if (oppAlive == 0) return WIN_SCORE
        if (aiAlive  == 0) return LOSE_SCORE

        // ── Mobility ────────────────────────────────────────────────────────
        val aiMobility  = countMobility(state, perspectivePlayerId)
        val oppMobility = countMobility(state, opponentId)

        // ── Capture opportunities ────────────────────────────────────────────
        val aiCaptures  = immediateCaptureCount(state, perspectivePlayerId)
        // Each evaluate() call runs generateTurns four times (mobility and multi-capture for each
        // side), so this dominates search cost.
        val oppCaptures = immediateCaptureCount(state, opponentId)

        // ── Multi-capture bonus ──────────────────────────────────────────────
        val aiMultiBonus  = multiCapturePotential(state, perspectivePlayerId)
        val oppMultiBonus = multiCapturePotential(state, opponentId)

        // ── End-game importance scales up when few pieces remain ─────────────
        val totalAlive = aiAlive + oppAlive
        // For example, 4 stones alive gives (8 - 4) / 8 = 0.5. The factor is 0 at 8 or more and at
        // most 0.75, since each side here has at least one stone.
        val endgameFactor = if (totalAlive <= 8) (8 - totalAlive) / 8f else 0f

        var score = 0

        // Material (piece count).
        score += (aiAlive - oppAlive) * PIECE_COUNT_WEIGHT

        // Mobility — more options = more tactical freedom.
        score += (aiMobility - oppMobility) * MOBILITY_WEIGHT

        // Immediate capture threats.
        score += (aiCaptures - oppCaptures) * CAPTURE_OPP_WEIGHT
        score += (aiMultiBonus - oppMultiBonus) * MULTICAPTURE_WEIGHT

        // Opponent mobility penalty (keep them restricted).
        score -= oppMobility * OPP_MOBILITY_WEIGHT

        // End-game: extra material weight as fewer stones remain.
        score += ((aiAlive - oppAlive) * ENDGAME_WEIGHT * endgameFactor).toInt()

        return score
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Count all legal turns for [player].
     */
    private fun countMobility(state: GameState, player: Int): Int =
        MoveGenerator.generateTurns(state, player).size

    /**
     * Count the captures immediately available to [player].
     */
    private fun immediateCaptureCount(state: GameState, player: Int): Int {
        return CaptureEngine.findCapturesForPlayer(
            player,
            state,
            { nodeId -> SearchAccessors.getStoneAtNode(state, nodeId) },
            { nodeId -> SearchAccessors.isNodeOccupied(state, nodeId) }
        ).size
    }

    /**
     * Return the largest capture count among the capturing turns of [player],
     * or 0 if no captures are available.
     */
    private fun multiCapturePotential(state: GameState, player: Int): Int {
        val turns = MoveGenerator.generateTurns(state, player)
        // maxOfOrNull returns null when no turn captures, and that case maps to 0.
        return turns.filter { it.isCapture }.maxOfOrNull { it.captureCount } ?: 0
    }
}
