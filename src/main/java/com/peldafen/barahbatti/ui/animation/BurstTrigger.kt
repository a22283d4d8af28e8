package com.peldafen.barahbatti.ui.animation

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Color
import com.peldafen.barahbatti.ui.theme.GardenPalette

/**
 * A class to trigger and manage one-shot burst effects.
 */
class BurstTrigger {
    /**
     * A snapshot state list, so composables reading bursts redraw when a burst is added, advanced
     * or removed.
     */
    private val _bursts = mutableStateListOf<BurstState>()

    val bursts: List<BurstState> get() = _bursts

    /**
     * Triggers a burst at a specific position.
     * @param x X position of the burst
     * @param y Y position of the burst
     * @param color Color of the burst
     */
    fun trigger(x: Float, y: Float, color: Color = GardenPalette.LeafGreen) {
        _bursts.add(BurstState(x, y, color, 0f))
        // Keep at most 8 bursts, dropping the oldest
        while (_bursts.size > 8) {
            _bursts.removeAt(0)
        }
    }

    /**
     * Advances the state of all active bursts, removing finished ones.
     */
    fun advance(delta: Float) {
        // Walks backwards so removeAt does not shift bursts not yet visited.
        for (i in _bursts.indices.reversed()) {
            val burst = _bursts[i]
            val nextProgress = (burst.progress + delta).coerceIn(0f, 1f)
            if (nextProgress >= 1f) {
                _bursts.removeAt(i)
            } else {
                // Replaces the element rather than mutating it, which is the change the state list
                // observes.
                _bursts[i] = burst.copy(progress = nextProgress)
            }
        }
    }
}
