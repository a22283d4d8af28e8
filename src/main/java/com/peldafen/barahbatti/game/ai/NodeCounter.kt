/*
 * Counts search nodes explored, and reset sets the count back to zero.
 */
package com.peldafen.barahbatti.game.ai

class NodeCounter {
    private var count = 0
    fun increment() { count++ }
    fun getNodesExplored(): Int = count
    fun reset() { count = 0 }
}
