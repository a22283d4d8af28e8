/*
 * Describes one recorded move as a serializable value; no field has a default, so every field must
 * be present when it is decoded.
 */
package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

@Serializable
data class NetworkHistoryEntry(
    val moveNumber: Int,
    val player: Int,
    val fromNode: Int,
    val toNode: Int,
    val isCapture: Boolean,
    val multiCaptureCount: Int,
)
