/*
 * Measures match and turn time from wall-clock readings and publishes them as Compose state, which
 * a coroutine loop refreshes every 100 ms. start resets everything and begins ticking. pause
 * cancels the loop and records the moment. resume adds the paused span to both pause totals and
 * relaunches the loop. onTurnStarted restarts only the turn clock, so the match total keeps
 * running across turns.
 */
package com.peldafen.barahbatti.game.session

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Tracks elapsed time for the current match and the current turn.
 */
class GameTimer {

    /**
     * Recomputed each tick as time since start minus total paused time; e.g. 65 s after start with
     * 5 s paused gives 60000.
     */
    var matchElapsedMs by mutableLongStateOf(0L)
        private set

    var turnElapsedMs by mutableLongStateOf(0L)
        private set

    var isPaused by mutableStateOf(false)
        private set

    /**
     * Private flags checked by the tick loop; isPaused mirrors paused only so observers can read
     * it.
     */
    private var running = false
    private var paused = false

    private var matchStartMs = 0L
    private var turnStartMs = 0L
    private var pausedAtMs = 0L
    private var accumulatedPauseMs = 0L
    private var turnPauseAccumulatedMs = 0L

    private var tickJob: Job? = null

    /**
     * Optional callback invoked on every tick (~10Hz).
     */
    var onTick: (() -> Unit)? = null

    /**
     * Calls reset first, so starting again always begins a fresh match; the turn clock starts at
     * the same instant.
     */
    fun start(scope: CoroutineScope) {
        reset()
        running = true
        paused = false
        isPaused = false
        matchStartMs = System.currentTimeMillis()
        turnStartMs = matchStartMs
        startTicking(scope)
    }

    fun pause() {
        if (!running || paused) return
        paused = true
        isPaused = true
        pausedAtMs = System.currentTimeMillis()
        // With the loop cancelled, the displayed values stay frozen at their last tick until
        // resume.
        tickJob?.cancel()
    }

    fun resume(scope: CoroutineScope) {
        if (!running || !paused) return
        // The paused span is subtracted from both clocks, so neither counts time spent paused.
        val pauseDuration = System.currentTimeMillis() - pausedAtMs
        accumulatedPauseMs += pauseDuration
        turnPauseAccumulatedMs += pauseDuration
        paused = false
        isPaused = false
        startTicking(scope)
    }

    fun reset() {
        tickJob?.cancel()
        running = false
        paused = false
        isPaused = false
        matchElapsedMs = 0L
        turnElapsedMs = 0L
        matchStartMs = 0L
        turnStartMs = 0L
        pausedAtMs = 0L
        accumulatedPauseMs = 0L
        turnPauseAccumulatedMs = 0L
    }

    /**
     * Called when the current turn changes.
     */
    fun onTurnStarted() {
        turnStartMs = System.currentTimeMillis()
        // Clearing this keeps pauses taken before the turn change from shrinking the new turn's
        // time.
        turnPauseAccumulatedMs = 0L
        turnElapsedMs = 0L
    }

    fun formatMatchTime(): String = formatDuration(matchElapsedMs)
    fun formatTurnTime(): String = formatDuration(turnElapsedMs)

    private fun startTicking(scope: CoroutineScope) {
        // Cancelling any earlier job keeps a single loop writing the elapsed values.
        tickJob?.cancel()
        tickJob = scope.launch {
            while (isActive && running && !paused) {
                val now = System.currentTimeMillis()
                matchElapsedMs = (now - matchStartMs) - accumulatedPauseMs
                turnElapsedMs = (now - turnStartMs) - turnPauseAccumulatedMs
                onTick?.invoke()
                delay(100L) // 10Hz tick
            }
        }
    }

    private fun formatDuration(ms: Long): String {
        // Truncates to whole seconds and clamps negatives to zero; e.g. 125999 ms gives 125 s,
        // formatted as "02:05". Minutes are not capped, so 3600000 ms shows "60:00".
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return "%02d:%02d".format(minutes, seconds)
    }
}
