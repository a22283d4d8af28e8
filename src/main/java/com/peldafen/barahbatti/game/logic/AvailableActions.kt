package com.peldafen.barahbatti.game.logic

/** All legal actions for one stone in the current state. */
data class AvailableActions(
    val normalMoves: List<Int>,
    val captures: List<Capture>
)
