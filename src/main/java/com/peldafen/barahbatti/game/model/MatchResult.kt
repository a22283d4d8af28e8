/*
 * Final statistics of one match, and by default it describes a non-AI match with player 1 as the
 * human.
 */
package com.peldafen.barahbatti.game.model

data class MatchResult(
    val winnerId: Int,
    val winnerName: String,
    val capturedPieces: Int,
    val totalTurns: Int,
    val matchDurationMs: Long,
    val movesPlayed: Int,
    val captures: Int,
    val multiCaptures: Int,
    val longestCaptureChain: Int,
    val difficultyLabel: String? = null,
    val isAiMatch: Boolean = false,
    val humanPlayerId: Int = 1
)
