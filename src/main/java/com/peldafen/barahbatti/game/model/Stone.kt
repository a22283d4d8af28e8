/*
 * Mutable stone state: owning player id, current board node, and whether it remains alive.
 */
package com.peldafen.barahbatti.game.model

data class Stone(
    val id: Int,
    val player: Int,
    var currentNode: Int,
    var isAlive: Boolean = true
)
