/*
 * Serializable kinds of message exchanged between peers, covering the handshake, moves, captures,
 * turn changes, game end and rematch.
 */
package com.peldafen.barahbatti.game.network

import kotlinx.serialization.Serializable

@Serializable
enum class PacketType {
    CONNECT,
    CONNECTED,
    MOVE,
    CAPTURE,
    MULTI_CAPTURE,
    TURN_CHANGE,
    GAME_OVER,
    PING,
    DISCONNECT,
    SYNC,
    CHAT,
    REJECT,
    REMATCH
}
