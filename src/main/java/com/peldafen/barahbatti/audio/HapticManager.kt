package com.peldafen.barahbatti.audio

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.peldafen.barahbatti.data.settings.PolishSettings
import kotlinx.coroutines.delay

/**
 * Haptic feedback manager for Bara Batti.
 *
 * Wraps Compose's [HapticFeedback] with settings-aware vibration logic,
 * differentiated pulse patterns, and respect for the [PolishSettings.vibrationEnabled] toggle.
 *
 * Only the victory pulse is a suspend function (it uses delay) and must be
 * called from a coroutine. Simple haptics are non-suspending.
 *
 * Usage:
 * ```
 * val hapticFeedback = LocalHapticFeedback.current
 * val haptics = remember { HapticManager(hapticFeedback) }
 * haptics.selection()
 * // For victory: scope.launch { haptics.victory() }
 * ```
 */
class HapticManager(
    private val hapticFeedback: HapticFeedback,
    /** Current settings — read each time to respect latest toggle state. */
    private var settings: PolishSettings = PolishSettings()
) {
    /** Update the settings that control haptic playback. */
    fun updateSettings(settings: PolishSettings) {
        // Every check below reads this field, so the change applies to the next haptic.
        this.settings = settings
    }

    // ── Simple haptics (non-suspending) ──

    /**
     * Light haptic for piece selection.
     * Use when the player taps an own piece to begin a move.
     */
    fun selection() {
        if (!settings.vibrationEnabled) return
        // TextHandleMove is the lighter of the two types used in this class. selection, move,
        // invalid and menuClick all use it and feel identical.
        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    /**
     * Light haptic for a placement or sliding move.
     * Same intensity as selection — both are "moves" from the player's perspective.
     */
    fun move() {
        if (!settings.vibrationEnabled) return
        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    /**
     * Medium haptic for a single capture step.
     * More intense than moves to signal a significant event.
     */
    fun capture() {
        if (!settings.vibrationEnabled) return
        // LongPress marks captures. multiCapture and victory reuse it, so one chain pulse feels
        // the same as a single capture.
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    /**
     * Haptic for a multi-capture chain.
     * Uses the same long-press pulse as a single capture.
     */
    fun multiCapture() {
        if (!settings.vibrationEnabled) return
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    /**
     * Triple victory pulse — celebratory vibration on game win.
     * Fires three LongPress haptics, each followed by a 120ms delay.
     */
    suspend fun victory() {
        // The flag is checked only once, so turning vibration off mid-sequence does not stop the
        // remaining pulses.
        if (!settings.vibrationEnabled) return
        // delay is cancellable, so cancelling the calling coroutine skips the pulses that have not
        // fired yet.
        repeat(3) {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            // The delay also follows the last pulse, so the call suspends for at least 3 × 120 =
            // 360ms.
            delay(120)
        }
    }

    // ── Negative / Neutral haptics ──

    /**
     * Invalid-action buzz.
     * Use when a player attempts an illegal action.
     * Uses a short text-handle tick — no long vibration needed.
     */
    fun invalid() {
        if (!settings.vibrationEnabled) return
        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    // ── Navigation ──

    /**
     * Light tactile for menu/button interactions.
     * Same as selection — keeps all UI interactions consistent.
     */
    fun menuClick() {
        if (!settings.vibrationEnabled) return
        hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
