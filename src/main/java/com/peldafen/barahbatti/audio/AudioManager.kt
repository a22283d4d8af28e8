package com.peldafen.barahbatti.audio

import android.content.Context
import com.peldafen.barahbatti.data.settings.PolishSettings

/**
 * Central audio manager for Bara Batti.
 *
 * Wraps all sound generation with settings-aware playback.
 * Respects [PolishSettings.sfxEnabled] for all one-shot sound effects,
 * and [PolishSettings.musicEnabled] for ambience/background music.
 *
 * Usage:
 * ```
 * val audio = remember { AudioManager(context) }
 * audio.playClick()
 * audio.playMove()
 * ```
 *
 * Clean up when done:
 * ```
 * DisposableEffect(Unit) {
 *     onDispose { audio.release() }
 * }
 * ```
 */
class AudioManager(context: Context) {

    /**
     * Each manager owns its own generator, so two managers neither share the ambience loop nor
     * throttle each other's sounds.
     */
    private val soundGenerator = SoundGenerator()

    /** Current audio settings. */
    private var settings = PolishSettings()

    /** Whether the ambient music loop is active. */
    private var ambienceStarted = false

    /**
     * Update the settings that control audio playback.
     * Called by the composition whenever the player changes audio settings.
     */
    fun updateSettings(settings: PolishSettings) {
        this.settings = settings
        // Only a loop this manager started is stopped. stopAmbience clears ambienceStarted, so
        // turning music back on later does not restart the loop until startAmbience is called
        // again.
        if (!settings.musicEnabled && ambienceStarted) {
            stopAmbience()
        } else if (settings.musicEnabled && ambienceStarted) {
            // No-op if the loop is already playing
            soundGenerator.startAmbience()
        }
    }

    // ── One-shot SFX ──

    /** Play a tactile click — low wooden tap. Use for general UI interactions. */
    fun playClick() {
        // The flag is read at call time, so a settings change applies to the very next sound.
        if (!settings.sfxEnabled) return
        soundGenerator.playMenuClick()
    }

    /** Play a tactile select — the same wooden tap, used for selecting board pieces. */
    fun playSelect() {
        // This uses the same tap as playClick and playMenuClick, so all three share one 80ms
        // throttle, and a select right after a click can be silent.
        if (!settings.sfxEnabled) return
        soundGenerator.playMenuClick()
    }

    /** Play the sound of a shell/mohra sliding on the board plank. */
    fun playMove() {
        if (!settings.sfxEnabled) return
        soundGenerator.playMove()
    }

    /** Play a capture thud — a firmer wooden knock for single captures. */
    fun playCapture() {
        if (!settings.sfxEnabled) return
        soundGenerator.playCapture()
    }

    /**
     * Play a multi-capture rhythmic series of knocks, each slightly louder
     * than the one before.
     *
     * @param steps Number of individual knocks in the sequence (clamped to 2–5).
     */
    fun playMultiCapture(steps: Int) {
        if (!settings.sfxEnabled) return
        // The generator clamps steps, so 0 or 1 still plays two knocks and anything above 5 plays
        // five.
        soundGenerator.playMultiCapture(steps)
    }

    /** Play the game-end victory jingle — celebratory note sequence. */
    fun playVictory() {
        if (!settings.sfxEnabled) return
        soundGenerator.playVictory()
    }

    /** Play the game-end defeat tone — descending hollow notes. */
    fun playDefeat() {
        if (!settings.sfxEnabled) return
        soundGenerator.playDefeat()
    }

    /** Play a menu navigation click — soft wooden tap. */
    fun playMenuClick() {
        if (!settings.sfxEnabled) return
        soundGenerator.playMenuClick()
    }

    /** Play a not-allowed/error sound — single quiet buzz for invalid actions. */
    fun playError() {
        if (!settings.sfxEnabled) return
        soundGenerator.playError()
    }

    // ── Ambience ──

    /** Start the ambient background loop. Respects music setting. */
    fun startAmbience() {
        // With music off, ambienceStarted stays false, so enabling music later through
        // updateSettings will not start the loop either.
        if (!settings.musicEnabled) return
        soundGenerator.startAmbience()
        ambienceStarted = true
    }

    /** Stop the ambient background loop. */
    fun stopAmbience() {
        // This may be called when no loop is playing; the generator then only resets its state.
        soundGenerator.stopAmbience()
        ambienceStarted = false
    }

    // ── Lifecycle ──

    /**
     * Release all audio resources.
     * Must be called when the audio manager is no longer needed.
     * After calling this, the manager can be reused by calling [startAmbience].
     */
    fun release() {
        // One-shot tracks are not stopped here; each one releases itself when its end marker is
        // reached.
        soundGenerator.release()
        ambienceStarted = false
    }
}
