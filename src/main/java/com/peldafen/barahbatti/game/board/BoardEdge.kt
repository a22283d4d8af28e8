package com.peldafen.barahbatti.game.board

/**
 * Undirected connection between the nodes with ids [from] and [to].
 */
data class BoardEdge(
    val from: Int,
    val to: Int
)
