package com.peldafen.barahbatti.game.logic

/**
 * Legal actions for a stone.
 *
 * `destinations` lists the nodes the stone may go to; `capturesByLanding`
 * maps each capture landing node to its capture.
 */
data class StoneLegalActions(
    val destinations: List<Int>,
    val capturesByLanding: Map<Int, Capture>
)
