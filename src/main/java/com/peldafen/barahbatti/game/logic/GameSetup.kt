package com.peldafen.barahbatti.game.logic

object GameSetup {

    /**
     * Both start arrays hold 12 nodes and together cover nodes 0 to 23 without overlap.
     */
    const val STONES_PER_PLAYER = 12

    /**
     * Player 2 gold stones start on these nodes.
     */
    val PLAYER_TWO_START = intArrayOf(
        0, 1, 2,
        8, 9, 10,
        16, 17, 18,
        7, 15, 23
    )

    /**
     * Player 1 black stones start on these nodes.
     */
    val PLAYER_ONE_START = intArrayOf(
        6, 5, 4,
        14, 13, 12,
        22, 21, 20,
        3, 11, 19
    )
}
