/*
 * Outcome of a finished match: winner, loser and the reason.
 */
package com.peldafen.barahbatti.game.logic

data class WinnerResult(
    val winnerId: Int,
    val loserId: Int,
    val reason: VictoryReason
)
