/*
 * Carries the AI's chosen move, which may be null, with its search statistics.
 */
package com.peldafen.barahbatti.game.ai

data class AIDecision(
    val move: AIMove?,
    val depth: Int,
    val evaluation: Int,
    val nodesExplored: Int,
    val searchTimeMs: Long
)
