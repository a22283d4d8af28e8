/*
 * Holds one found host's endpoint id, device name and room code.
 */
package com.peldafen.barahbatti.game.network

data class DiscoveredHost(
    val endpointId: String,
    val deviceName: String,
    val roomCode: String,
)
