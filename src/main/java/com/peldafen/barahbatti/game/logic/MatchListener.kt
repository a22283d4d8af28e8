/*
 * Single-method callback that receives a TurnEvent when a turn ends.
 */
package com.peldafen.barahbatti.game.logic

fun interface MatchListener {
    fun onTurnEnded(event: TurnEvent)
}
