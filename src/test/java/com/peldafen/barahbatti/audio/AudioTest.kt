/*
 * Checks the sound, haptic and animation-speed helpers under Robolectric without playing any
 * audio. A listener on the shadow AudioTrack records each buffer's track and sample count, so
 * tests compare the sound produced against expected lengths. The listener is removed after each
 * test. Haptics are checked through a HapticFeedback object that records every type it receives.
 */
package com.peldafen.barahbatti.audio

import android.media.AudioTrack
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.test.core.app.ApplicationProvider
import com.peldafen.barahbatti.data.settings.AnimationSpeed
import com.peldafen.barahbatti.data.settings.PolishSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    /** Sample counts written to each AudioTrack, in order (16-bit mono: 2 bytes a sample). */
    private val written = mutableListOf<Int>()
    /**
     * Tracks are kept in write order, so the last entry is the ambience track in the playback
     * test.
     */
    private val tracks = mutableListOf<AudioTrack>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, _ ->
        tracks += track
        written += data.size / 2
    }

    /**
     * JUnit builds a new instance for each test, so each test registers its own listener on the
     * shared list, and removeListener takes it off again.
     */
    init {
        ShadowAudioTrack.addAudioDataListener(listener)
    }

    @After
    fun removeListener() = ShadowAudioTrack.removeAudioDataListener(listener)

    /**
     * Calls every sound once in a fixed order, so the written list can be matched position by
     * position.
     */
    private fun playAll(audio: AudioManager) {
        audio.playClick(); audio.playMove(); audio.playCapture(); audio.playMultiCapture(9)
        // At most four one-shots play at once; release() lifts the count (no end marker fires here).
        audio.release()
        audio.playError(); audio.playVictory(); audio.playDefeat(); audio.startAmbience()
    }

    @Test
    fun animationSpeedFromStoredName() {
        assertEquals(AnimationSpeed.FAST, AnimationSpeed.fromString("FAST"))
        assertEquals(AnimationSpeed.NORMAL, AnimationSpeed.fromString("NORMAL"))
        assertEquals(AnimationSpeed.NORMAL, AnimationSpeed.fromString("fast"))
        assertEquals(AnimationSpeed.NORMAL, AnimationSpeed.fromString("SLOW"))
    }

    @Test
    fun audioManagerPlaysOnlyWhatTheSettingsAllow() {
        val silent = AudioManager(ApplicationProvider.getApplicationContext())
        // With both sound effects and music off, no call writes any audio, including the ambience.
        silent.updateSettings(PolishSettings(sfxEnabled = false, musicEnabled = false))
        playAll(silent)
        assertEquals(emptyList<Int>(), written)

        // With no settings update, every call writes exactly one buffer. For example, a 60 ms
        // click at 44.1 kHz is 0.060 × 44100 = 2646 samples.
        val audio = AudioManager(ApplicationProvider.getApplicationContext())
        playAll(audio)
        // click 60 ms, move 180 ms, capture 120 ms, 5 knocks (steps clamped), error 80 ms,
        // victory 6 x 200 ms, defeat 2 x 15434 samples, ambience 6 s, at 44.1 kHz
        assertEquals(listOf(2646, 7938, 5292, 24696, 3528, 52920, 30868, 264600), written)
        // The ambience starts last, so its track is the final one recorded. Turning music off
        // stops it straight away, with no further call.
        val ambience = tracks.last()
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, ambience.playState)
        audio.updateSettings(PolishSettings(musicEnabled = false))
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, ambience.playState)
    }

    @Test
    fun soundGeneratorThrottlesARepeatedSound() {
        // A second click right after the first writes nothing, but a different sound right after
        // still plays, so throttling is per sound. After 100 ms the click plays again.
        val generator = SoundGenerator()
        generator.playMenuClick(); generator.playMenuClick(); generator.playMove()
        assertEquals(listOf(2646, 7938), written)
        Thread.sleep(100)
        generator.playMenuClick()
        assertEquals(listOf(2646, 7938, 2646), written)
    }

    @Test
    fun hapticManagerFollowsVibrationSetting() {
        val got = mutableListOf<HapticFeedbackType>()
        val haptics = HapticManager(object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) { got += hapticFeedbackType }
        })
        fun all() = runBlocking {
            haptics.selection(); haptics.move(); haptics.capture(); haptics.multiCapture()
            haptics.invalid(); haptics.menuClick(); haptics.victory()
        }
        all()
        // Lighter actions map to TextHandleMove and heavier ones to LongPress. Victory gives three
        // LongPress entries, so seven calls produce nine entries.
        val (tick, press) = HapticFeedbackType.TextHandleMove to HapticFeedbackType.LongPress
        assertEquals(listOf(tick, tick, press, press, tick, tick, press, press, press), got)
        // With vibration off, the second run adds nothing, so the count stays at nine.
        haptics.updateSettings(PolishSettings(vibrationEnabled = false))
        all()
        assertEquals(9, got.size)
    }
}
