/*
 * Screen states for Wi-Fi play, from menu through lobbies to match.
 */
package com.peldafen.barahbatti.game.network

enum class WifiScreenPhase { MENU, HOST_LOBBY, JOIN_LOBBY, CONNECTING, MATCH }
