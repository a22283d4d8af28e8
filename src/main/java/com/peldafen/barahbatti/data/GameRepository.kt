package com.peldafen.barahbatti.data

import com.peldafen.barahbatti.model.GameMode

/**
 * Repository for game-related data.
 * Provides available game modes.
 */
class GameRepository {
    
    /**
     * Returns list of available game modes.
     */
    fun getAvailableModes(): List<GameMode> = GameMode.entries
}
