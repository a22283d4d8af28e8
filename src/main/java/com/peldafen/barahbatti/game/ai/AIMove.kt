/*
 * Describes one AI turn: moving stone, start node, path and captured stones.
 */
package com.peldafen.barahbatti.game.ai

data class AIMove(
    val stoneId: Int,
    val fromNode: Int,
    val path: List<Int>,
    val capturedStoneIds: List<Int>,
    val isCapture: Boolean
) {
    val captureCount: Int
        get() = capturedStoneIds.size

    /**
     * An empty path falls back to fromNode.
     */
    val finalNode: Int
        get() = path.lastOrNull() ?: fromNode
}
