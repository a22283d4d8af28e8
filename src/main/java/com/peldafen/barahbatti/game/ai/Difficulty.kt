package com.peldafen.barahbatti.game.ai

/**
 * Controls how deep and how forgiving the AI search is.
 */
enum class Difficulty {
    EASY,
    MEDIUM,
    HARD,
    MASTER;          // Master uses alpha-beta with the deepest search depth.

    /** Depth (in turn-plies) the search algorithm goes. */
    fun searchDepth(aliveTotal: Int): Int = when (this) {
        EASY   -> 2
        MEDIUM -> 4
        HARD   -> 6
        // Deeper search as fewer stones remain.
        MASTER -> if (aliveTotal >= 10) 7 else if (aliveTotal >= 6) 8 else 9
    }

    /**
     * Randomness margin, in evaluation units, for move selection.
     * Non-zero only for Easy and Medium.
     */
    fun randomnessMargin(): Int = when (this) {
        // A margin of 120 is a little more than one stone's material value of 100.
        EASY   -> 120
        MEDIUM -> 40
        HARD   -> 0
        MASTER -> 0
    }

    /** Whether to use alpha-beta pruning (every level except Easy). */
    fun usesAlphaBeta(): Boolean = this != EASY

    fun label(): String = when (this) {
        EASY   -> "Easy"
        MEDIUM -> "Medium"
        HARD   -> "Hard"
        MASTER -> "Master"
    }
}
