/*
 * Builds the board once on first access. Node ids are the indices of the builder's positions, each
 * edge pair links both ends, and the counts and validity are logged.
 */
package com.peldafen.barahbatti.game.board

import android.util.Log

/**
 * Logical board: nodes, edges and adjacency built from the positions and
 * edge pairs exposed by [BoardGraphBuilder].
 */
object BoardData {
    private const val TAG = "BarahBatti"

    val nodes: List<BoardNode> = BoardGraphBuilder
        .nodePositions
        .mapIndexed { index, (x, y) -> BoardNode(id = index, x = x, y = y) }

    val edges: List<BoardEdge>
    /**
     * This map is taken straight from the builder and is separate from the neighbour lists filled
     * below.
     */
    val adjacencyMap: Map<Int, List<Int>> = BoardGraphBuilder.adjacencyMap

    init {
        val nodeIndex = nodes.associateBy { it.id }
        val builtEdges = mutableListOf<BoardEdge>()
        for ((a, b) in BoardGraphBuilder.edgePairs) {
            // Pairs naming an unknown id still become edges but skip that neighbour update.
            nodeIndex[a]?.neighbours?.add(b)
            nodeIndex[b]?.neighbours?.add(a)
            builtEdges += BoardEdge(a, b)
        }
        edges = builtEdges

        // The validation result is only logged, and initialisation goes on even when it is false.
        val valid = BoardGraphBuilder.validateGraph()
        Log.d(TAG, "BarahBatti Board Initialized (25-node graph)")
        Log.d(TAG, "Total Nodes: ${nodes.size}")
        Log.d(TAG, "Total Edges: ${edges.size}")
        Log.d(TAG, "Graph valid: $valid")
    }

    /**
     * This is a linear scan. Because ids equal list indices, it finds the node at that index.
     */
    fun nodeById(id: Int): BoardNode? = nodes.firstOrNull { it.id == id }

    fun coordinateOf(nodeId: Int): Pair<Float, Float>? = BoardGraphBuilder.coordinateOf(nodeId)

    fun isCollinear(fromNode: Int, midNode: Int, landNode: Int): Boolean =
        BoardGraphBuilder.isCollinear(fromNode, midNode, landNode)
}
