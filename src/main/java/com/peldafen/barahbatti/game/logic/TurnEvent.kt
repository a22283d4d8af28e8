/*
 * Summary of a finished turn: mover, endpoints, capture flag and chain capture count.
 */
package com.peldafen.barahbatti.game.logic

data class TurnEvent(
    val player: Int,
    val fromNode: Int,
    val toNode: Int,
    val isCapture: Boolean,
    val capturesInChain: Int
)
