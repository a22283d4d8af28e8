package com.peldafen.barahbatti.game.board

import android.util.Log

/**
 * BoardGraphBuilder centralizes the static graph data for the Barah Batti board.
 * The 25 nodes lie on three concentric squares plus the centre, in normalized
 * coordinates from 0.0 to 1.0.
 */
object BoardGraphBuilder {

    private const val TAG = "BarahBattiGraph"
    
    // Normalized coordinates of the inner square rings
    private const val MID = 1/6f
    private const val INN = 1/3f
    private const val CEN = 1/2f
    /**
     * Each _OPP value is one minus its partner, so every ring is symmetric about CEN.
     */
    private const val MID_OPP = 5/6f
    private const val INN_OPP = 2/3f

    /**
     * The list index is the node id, and edgePairs, adjacencyMap and coordinateOf all rely on this
     * order.
     */
    val nodePositions: List<Pair<Float, Float>> = listOf(
        0.0f to 0.0f,       // 0: Top Left Corner
        CEN to 0.0f,        // 1: Top Middle
        1.0f to 0.0f,       // 2: Top Right Corner
        1.0f to CEN,        // 3: Right Middle
        1.0f to 1.0f,       // 4: Bottom Right Corner
        CEN to 1.0f,        // 5: Bottom Middle
        0.0f to 1.0f,       // 6: Bottom Left Corner
        0.0f to CEN,        // 7: Left Middle

        // Outer Middle Square (Line 2)
        MID to MID,         // 8: Top Left M
        CEN to MID,         // 9: Top Mid M
        MID_OPP to MID,     // 10: Top Right M
        MID_OPP to CEN,     // 11: Right Mid M
        MID_OPP to MID_OPP, // 12: Bottom Right M
        CEN to MID_OPP,     // 13: Bottom Mid M
        MID to MID_OPP,     // 14: Bottom Left M
        MID to CEN,         // 15: Left Mid M

        // Inner Middle Square (Line 3)
        INN to INN,         // 16: Top Left I
        CEN to INN,         // 17: Top Mid I
        INN_OPP to INN,     // 18: Top Right I
        INN_OPP to CEN,     // 19: Right Mid I
        INN_OPP to INN_OPP, // 20: Bottom Right I
        CEN to INN_OPP,     // 21: Bottom Mid I
        INN to INN_OPP,     // 22: Bottom Left I
        INN to CEN,         // 23: Left Mid I

        CEN to CEN          // 24: Center
    )

    /**
     * Holds 48 undirected edges: 24 on the rings, 12 on the centre cross and 12 on the diagonals.
     * The distinct key puts the lower id first, so 4 to 12 and 12 to 4 count as one edge, and the
     * first one listed is kept.
     */
    val edgePairs: List<Pair<Int, Int>> = buildList {
        // Perimeter 0
        addPerimeter(0, 1, 2, 3, 4, 5, 6, 7)
        // Perimeter 1
        addPerimeter(8, 9, 10, 11, 12, 13, 14, 15)
        // Perimeter 2
        addPerimeter(16, 17, 18, 19, 20, 21, 22, 23)

        // Center Cross through node 24
        addAll(listOf(1 to 9, 9 to 17, 17 to 24, 24 to 21, 21 to 13, 13 to 5)) // Top-Bottom
        addAll(listOf(7 to 15, 15 to 23, 23 to 24, 24 to 19, 19 to 11, 11 to 3)) // Left-Right

        // Connecting diagonal corners to center
        addAll(listOf(0 to 8, 8 to 16, 16 to 24, 24 to 20, 20 to 12, 12 to 4)) // TL-BR
        addAll(listOf(2 to 10, 10 to 18, 18 to 24, 24 to 22, 22 to 14, 14 to 6)) // TR-BL
        
        // Corner links; duplicates are removed below regardless of direction
        addAll(listOf(0 to 8, 2 to 10, 4 to 12, 6 to 14)) // Corners to P1 corners
    }.distinctBy { it.first.coerceAtMost(it.second) to it.first.coerceAtLeast(it.second) }

    /**
     * Built on first use. Each edge is added in both directions and every list is sorted, e.g.
     * node 24 maps to [16, 17, 18, 19, 20, 21, 22, 23].
     */
    val adjacencyMap: Map<Int, List<Int>> by lazy {
        val adj = mutableMapOf<Int, MutableList<Int>>()
        // Every id gets an entry first, so an edge naming an id outside 0..24 makes getValue
        // throw.
        nodePositions.indices.forEach { adj[it] = mutableListOf() }
        edgePairs.forEach { (a, b) ->
            adj.getValue(a).add(b)
            adj.getValue(b).add(a)
        }
        adj.mapValues { it.value.sorted() }
    }

    /**
     * Returns null for an id outside 0..24 instead of throwing.
     */
    fun coordinateOf(nodeId: Int): Pair<Float, Float>? =
        nodePositions.getOrNull(nodeId)

    /**
     * Checks that the step from [fromNode] over [midNode] to [landNode]
     * continues in the same direction.
     */
    fun isCollinear(
        fromNode: Int,
        midNode: Int,
        landNode: Int,
        threshold: Float = 0.99f
    ): Boolean {
        // An unknown id for any of the three nodes yields false.
        val (x1, y1) = coordinateOf(fromNode) ?: return false
        val (x2, y2) = coordinateOf(midNode) ?: return false
        val (x3, y3) = coordinateOf(landNode) ?: return false

        val v1x = x2 - x1
        val v1y = y2 - y1
        val v2x = x3 - x2
        val v2y = y3 - y2

        val len1 = kotlin.math.sqrt(v1x * v1x + v1y * v1y)
        val len2 = kotlin.math.sqrt(v2x * v2x + v2y * v2y)

        // A repeated node gives a zero-length step, and returning here also avoids dividing by
        // zero.
        if (len1 == 0f || len2 == 0f) return false

        // Cosine of the turn: 1 going straight on, 0 at a right angle, -1 reversing. The default
        // 0.99 allows about 8 degrees, e.g. 0, 8, 16 gives 1 and passes, while 1, 0, 7 gives 0 and
        // fails.
        val dotProduct = (v1x * v2x + v1y * v2y) / (len1 * len2)
        return dotProduct > threshold
    }

    /**
     * Reading adjacencyMap here builds it. Returns false if the node count is not 25 or any node
     * has no neighbour.
     */
    fun validateGraph(): Boolean {
        val nodesOk = nodePositions.size == 25
        val edgesOk = edgePairs.isNotEmpty()
        val adjOk = adjacencyMap.size == 25 && adjacencyMap.all { it.value.isNotEmpty() }
        
        Log.d(TAG, "Graph validation: nodes=${nodePositions.size}, edges=${edgePairs.size}")
        adjacencyMap.forEach { (node, neighbours) ->
            Log.d(TAG, "Node $node neighbours: $neighbours")
        }
        return nodesOk && edgesOk && adjOk
    }

    /**
     * The modulo closes the ring, so the last id links back to the first, e.g. 7 to 0.
     */
    private fun MutableList<Pair<Int, Int>>.addPerimeter(vararg ids: Int) {
        ids.forEachIndexed { index, id ->
            add(id to ids[(index + 1) % ids.size])
        }
    }
}
