/*
 * Callback told about committed moves and captures, with the full jump and whether the capture
 * chain continues.
 */
package com.peldafen.barahbatti.game.logic

interface GameActionListener {
    fun onMoveCommitted(stoneId: Int, fromNode: Int, toNode: Int)
    fun onCaptureCommitted(
        attackerStoneId: Int,
        capturedStoneId: Int,
        fromNode: Int,
        jumpedNode: Int,
        landingNode: Int,
        chainContinues: Boolean
    )
}
