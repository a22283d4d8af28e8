/*
 * One recorded move: the mover, the from and to nodes, and capture details.
 */
package com.peldafen.barahbatti.game.model

data class HistoryEntry(
    val moveNumber: Int,
    val player: Int,
    val fromNode: Int,
    val toNode: Int,
    val isCapture: Boolean,
    val multiCaptureCount: Int
)
