/*
 * Board point at a normalized position; its occupant and neighbour list stay mutable.
 */
package com.peldafen.barahbatti.game.board

data class BoardNode(
    val id: Int,
    val x: Float,
    val y: Float,
    var occupiedBy: Int? = null,
    val neighbours: MutableList<Int> = mutableListOf()
)
