/*
 * Immutable copy of a stone's fields, unlike Stone, whose node and alive flag can change.
 */
package com.peldafen.barahbatti.game.model

data class StoneSnapshot(
    val id: Int,
    val player: Int,
    val currentNode: Int,
    val isAlive: Boolean
)
