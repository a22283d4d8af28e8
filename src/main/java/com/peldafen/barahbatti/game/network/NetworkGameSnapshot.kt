/*
 * A serializable snapshot of game state for the network. History and stats have defaults, so
 * decoding still succeeds when either is absent.
 */
package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

@Serializable
data class NetworkGameSnapshot(
    val currentPlayer: Int,
    val turnNumber: Int,
    val captureChainActive: Boolean,
    val captureAvailable: Boolean,
    val stones: List<NetworkStoneData>,
    val history: List<NetworkHistoryEntry> = emptyList(),
    val stats: NetworkMatchStats = NetworkMatchStats(),
)
