/*
 * Alternates players 1 and 2 and names whose turn it is.
 */
package com.peldafen.barahbatti.game.logic

object TurnManager {

    fun nextPlayer(current: Int): Int {
        // Any input but 1 returns 1.
        return if (current == 1) 2 else 1
    }

    fun turnLabel(player: Int): String {
        return when (player) {
            1 -> "Black Turn"
            2 -> "Gold Turn"
            else -> "Unknown Turn"
        }
    }
}
