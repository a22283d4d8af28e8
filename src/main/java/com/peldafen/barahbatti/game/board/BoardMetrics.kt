/*
 * Holds one layout computed from a fixed canvas size, so node centres and hit-testing share it; a
 * new size needs a new instance. nearestNode scans every node in BoardData.nodes and returns the
 * closest centre within maxDistance, or null when none lies that close.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import kotlin.math.hypot

class BoardMetrics(size: Size) {

    private val rect = BoardLayout.computeRect(size)

    val boardDimension: Float = rect.boardDimension
    val innerSize: Float = rect.innerSize

    fun centerOf(node: BoardNode): Offset =
        BoardLayout.centerOf(node, rect)

    // On equal distances the later node in the list wins
    fun nearestNode(point: Offset, maxDistance: Float): BoardNode? {
        var closest: BoardNode? = null
        // Starting at maxDistance makes the limit inclusive and rejects farther taps.
        var closestDistance = maxDistance
        BoardData.nodes.forEach { node ->
            val center = centerOf(node)
            val distance = hypot(point.x - center.x, point.y - center.y)
            if (distance <= closestDistance) {
                closestDistance = distance
                closest = node
            }
        }
        return closest
    }

    companion object {
        const val STONE_DIAMETER_RATIO = BoardLayout.STONE_DIAMETER_RATIO
    }
}
