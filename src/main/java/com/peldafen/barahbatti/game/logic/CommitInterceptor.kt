/*
 * Callback that receives move and capture intents and answers each with a Boolean.
 */
package com.peldafen.barahbatti.game.logic

interface CommitInterceptor {
    fun onMoveIntent(stoneId: Int, fromNode: Int, toNode: Int): Boolean
    fun onCaptureIntent(attackerStoneId: Int, landingNode: Int): Boolean
}
