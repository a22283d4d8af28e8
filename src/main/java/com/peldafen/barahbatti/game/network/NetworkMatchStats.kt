/*
 * Holds running match counters as a serializable value; each counter defaults to zero, so an
 * absent field decodes as zero.
 */
package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

@Serializable
data class NetworkMatchStats(
    val movesPlayed: Int = 0,
    val captures: Int = 0,
    val multiCaptures: Int = 0,
    val longestCaptureChain: Int = 0,
)
