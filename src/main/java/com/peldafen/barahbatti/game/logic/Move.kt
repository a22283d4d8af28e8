/*
 * Immutable record of one player moving a stone between two nodes.
 */
package com.peldafen.barahbatti.game.logic

data class Move(
    val fromNode: Int,
    val toNode: Int,
    val player: Int
)
