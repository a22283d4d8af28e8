/*
 * Immutable player descriptor with factory presets: human defaults for Black and Gold, plus an AI
 * Gold that shares id 2 with the human Gold and differs only in name and isAi.
 */
package com.peldafen.barahbatti.game.session

/**
 * Lightweight player profile representation used by the game session.
 */
data class PlayerProfile(
    val id: Int,
    val name: String,
    val colorRole: String,
    val isAi: Boolean = false
) {
    companion object {
        fun defaultBlack() = PlayerProfile(id = 1, name = "Player One", colorRole = "Black")
        fun defaultGold() = PlayerProfile(id = 2, name = "Player Two", colorRole = "Gold")
        fun aiGold() = PlayerProfile(id = 2, name = "BarahBatti Master", colorRole = "Gold", isAi = true)
    }
}
