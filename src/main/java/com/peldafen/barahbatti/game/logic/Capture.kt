package com.peldafen.barahbatti.game.logic

/**
 * Represents one confirmed capture: the attacker moves from [fromNode] over
 * [jumpedNode] (the captured piece's position) and lands on [landingNode].
 *
 * Validation is sequential: source attacker → adjacent captured piece →
 * adjacent, empty and collinear landing.
 */
data class Capture(
    val attackerStoneId: Int,
    val capturedStoneId: Int,
    val fromNode: Int,
    val jumpedNode: Int,
    val landingNode: Int
)
