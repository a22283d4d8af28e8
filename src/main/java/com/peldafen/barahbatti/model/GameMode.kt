package com.peldafen.barahbatti.model

/**
 * Represents the different playing modes available.
 */
enum class GameMode {
    /**
     * Single player against computer-controlled opponents.
     */
    VS_COMPUTER,

    /**
     * Playing against a friend on the same device.
     */
    LOCAL_FRIEND,

    /**
     * Multiplayer over Wi-Fi.
     */
    WIFI_MULTIPLAYER
}
