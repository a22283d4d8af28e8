/*
 * Listens for taps on the board and maps each tap to a nearby node. When one is found, it fires a
 * burst effect at the tap point and passes the node id to the game manager.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputScope
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.ui.animation.BurstTrigger

internal suspend fun PointerInputScope.awaitBoardTaps(
    interactionEnabled: Boolean,
    state: GameState,
    burstTrigger: BurstTrigger,
    gameManager: GameManager,
) {
    detectTapGestures { offset ->
        if (!interactionEnabled || state.isInputLocked) return@detectTapGestures
        // Metrics are rebuilt from the current pointer area on every tap, so hit testing follows
        // size changes.
        val metrics = BoardMetrics(size = Size(this.size.width.toFloat(), this.size.height.toFloat()))
        val stoneRadiusPx = metrics.innerSize * BoardMetrics.STONE_DIAMETER_RATIO / 2f
        // Taps count only within 1.6 stone radii of a node.
        val nearest = metrics.nearestNode(offset, maxDistance = stoneRadiusPx * 1.6f)
        if (nearest != null) {
            burstTrigger.trigger(offset.x, offset.y)
            gameManager.handleNodeTap(nearest.id)
        }
    }
}
