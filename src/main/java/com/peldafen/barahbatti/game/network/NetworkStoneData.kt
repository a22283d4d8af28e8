/*
 * Serializable stone snapshot: id, owning player, current board node and alive flag.
 */
package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

@Serializable
data class NetworkStoneData(
    val id: Int,
    val player: Int,
    val currentNode: Int,
    val isAlive: Boolean
)
