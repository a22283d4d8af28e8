package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

/**
 * One flat packet serves every message kind; only type is required, and fields missing from
 * incoming data decode as null, or 0 for packetSeq.
 */
@Serializable
data class GamePacket(
    val type: PacketType,
    val packetSeq: Long = 0,
    val senderName: String? = null,
    val playerId: Int? = null,
    val roomCode: String? = null,
    val stoneId: Int? = null,
    val fromNode: Int? = null,
    val toNode: Int? = null,
    val attackerStoneId: Int? = null,
    val capturedStoneId: Int? = null,
    val jumpedNode: Int? = null,
    val landingNode: Int? = null,
    val chainContinues: Boolean? = null,
    val winnerId: Int? = null,
    val pingNonce: Long? = null,
    val snapshot: NetworkGameSnapshot? = null,
    val message: String? = null
)
