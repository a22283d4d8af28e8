/*
 * Lists the nine phases a network connection can pass through.
 */
package com.peldafen.barahbatti.game.network

enum class ConnectionState {
    IDLE,
    ADVERTISING,
    DISCOVERING,
    REQUESTING,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED,
    FAILED,
}
