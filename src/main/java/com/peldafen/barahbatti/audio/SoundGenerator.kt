package com.peldafen.barahbatti.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random

/**
 * Procedural sound engine for Bara Batti.
 *
 * Generates all game sounds in-memory using AudioTrack — no asset files required.
 * Sounds are synthesized via sine waves, noise, and envelope shaping to produce
 * warm, tactile wooden-board sound effects.
 *
 * Rapid-fire playback is throttled to [MAX_CONCURRENT_ONE_SHOTS] simultaneous sounds
 * and a per-sound minimum interval.
 */
class SoundGenerator {

    companion object {
        /**
         * 44.1 samples per millisecond, so a 60ms sound is 2646 samples.
         */
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL = AudioFormat.CHANNEL_OUT_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        /** Maximum simultaneous one-shot sounds to prevent audio chaos. */
        private const val MAX_CONCURRENT_ONE_SHOTS = 4
        /** Maximum amplitude for 16-bit PCM sample values (keeps audio clean). */
        private const val MAX_AMP = 8000
    }

    /** Ambience track handle — non-null while playing, null otherwise. */
    private var ambienceTrack: AudioTrack? = null
    /**
     * Guards startAmbience so repeated calls never create a second looping track.
     */
    private var ambiencePlaying = false

    /** Number of one-shot sounds currently playing (for rate limiting). */
    private var activeOneShots = 0

    /** Timestamps of recent one-shot plays keyed by sound type for rate limiting. */
    private val lastPlayedAtMs = mutableMapOf<SoundKind, Long>()

    // ── Public API ──

    fun playMenuClick() {
        // AudioManager routes click, select and menu click here, so all three share this 80ms
        // interval.
        playThrottled(SoundKind.MENU, 80L) { playOneShot(generateWoodTap()) }
    }

    fun playMove() {
        playThrottled(SoundKind.MOVE, 120L) { playOneShot(generateSlide()) }
    }

    fun playCapture() {
        playThrottled(SoundKind.CAPTURE, 100L) { playOneShot(generateKnock(1.0f)) }
    }

    fun playMultiCapture(steps: Int) {
        playThrottled(SoundKind.MULTI_CAPTURE, 150L) {
            // Clamping bounds the buffer size: 5 knocks = 5 × 3528 + 4 × 1764 = 24696 samples,
            // about 0.56s.
            playOneShot(generateMultiKnock(steps.coerceIn(2, 5)))
        }
    }

    fun playVictory() {
        playThrottled(SoundKind.VICTORY, 500L) { playOneShot(generateVictory()) }
    }

    fun playDefeat() {
        playThrottled(SoundKind.DEFEAT, 500L) { playOneShot(generateDefeat()) }
    }

    fun playError() {
        playThrottled(SoundKind.ERROR, 120L) { playOneShot(generateError()) }
    }

    fun startAmbience() {
        if (ambiencePlaying) return
        val samples = generateAmbienceLoop()
        val track = createTrack(samples.size)
        ambienceTrack = track
        track.write(samples.toPcmBytes(), 0, samples.size * 2)
        // Loop points are in frames. For mono 16-bit one frame is one sample, so samples.size
        // spans the whole buffer.
        track.setLoopPoints(0, samples.size, -1) // infinite loop
        track.play()
        ambiencePlaying = true
    }

    fun stopAmbience() {
        ambienceTrack?.apply {
            // stop() is only called on a playing track, but release() always runs so the native
            // track is freed.
            if (playState == AudioTrack.PLAYSTATE_PLAYING) stop()
            release()
        }
        ambienceTrack = null
        ambiencePlaying = false
    }

    fun release() {
        stopAmbience()
        // Resetting the count lifts the limit at once. Late marker callbacks cannot drive it
        // negative because of coerceAtLeast(0).
        activeOneShots = 0
    }

    // ── Rate-limited dispatch ──

    private enum class SoundKind { MENU, MOVE, CAPTURE, MULTI_CAPTURE, VICTORY, DEFEAT, ERROR }

    /**
     * Play a sound with rate limiting:
     * - Limits total concurrent one-shots to [MAX_CONCURRENT_ONE_SHOTS]
     * - Enforces a minimum interval between plays of the same [SoundKind]
     */
    private fun playThrottled(kind: SoundKind, minIntervalMs: Long, play: () -> Unit) {
        // Checked before the timestamp update, so a sound dropped for concurrency does not start
        // its kind's interval.
        if (activeOneShots >= MAX_CONCURRENT_ONE_SHOTS) return
        val now = System.currentTimeMillis()
        // A kind that has never played defaults to 0, so its first play always passes the interval
        // check.
        val lastMs = lastPlayedAtMs[kind] ?: 0L
        if (now - lastMs < minIntervalMs) return
        lastPlayedAtMs[kind] = now
        play()
    }

    // ── Internal ──

    private fun playOneShot(samples: ShortArray) {
        // The check is repeated so the limit also holds for callers that skip playThrottled.
        if (activeOneShots >= MAX_CONCURRENT_ONE_SHOTS) return
        activeOneShots++
        val track = createTrack(samples.size)
        track.write(samples.toPcmBytes(), 0, samples.size * 2)
        // Auto-release when playback completes. The marker and listener are set before play(), so
        // a sound that ends at once still reaches them.
        track.notificationMarkerPosition = samples.size
        track.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(track: AudioTrack?) {
                track?.release()
                // The count drops only when the end marker fires, and is never allowed below zero.
                activeOneShots = (activeOneShots - 1).coerceAtLeast(0)
            }
            override fun onPeriodicNotification(track: AudioTrack?) {}
        })
        track.play()
    }

    /** The samples as 16-bit PCM bytes in native order, the form the byte write path takes. */
    private fun ShortArray.toPcmBytes(): ByteArray =
        ByteBuffer.allocate(size * 2).order(ByteOrder.nativeOrder()).also { it.asShortBuffer().put(this) }.array()

    private fun createTrack(bufferSize: Int): AudioTrack {
        // Buffer size is in bytes: 2 per 16-bit sample, raised to the device minimum. A
        // 2646-sample tap needs 5292 bytes.
        val minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        return AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE)
                    .setEncoding(ENCODING)
                    .setChannelMask(CHANNEL)
                    .build()
            )
            .setBufferSizeInBytes(maxOf(minBuf, bufferSize * 2))
            .setTransferMode(AudioTrack.MODE_STATIC)
            .build()
    }

    // ── Sound generators ──

    /**
     * Wood tap — low-pitch bowl hit. Warm, tactile.
     * ~60ms duration, quick attack, fast exponential decay.
     */
    private fun generateWoodTap(): ShortArray {
        val durationMs = 60
        val samples = (SAMPLE_RATE * durationMs / 1000.0).toInt()
        val shorts = ShortArray(samples)
        for (i in 0 until samples) {
            val t = i / SAMPLE_RATE.toFloat()
            // Fast exponential decay
            val env = exp(-t * 80.0).toFloat()
            // Wood noise + soft tone
            val noise = (Random.nextFloat() - 0.5f) * 0.40f
            val tone = sin(2 * PI * 280 * t).toFloat() * 0.30f
            // Peak is (0.20 + 0.30) × 8000 = 4000, well inside the Short range, so toShort never
            // wraps.
            val value = (noise + tone) * env * MAX_AMP
            shorts[i] = value.toInt().toShort()
        }
        return shorts
    }

    /**
     * Slide — soft sweeping sound of a mohra on the board.
     * ~180ms, rising pitch with noise texture.
     */
    private fun generateSlide(): ShortArray {
        val durationMs = 180
        val samples = (SAMPLE_RATE * durationMs / 1000.0).toInt()
        val shorts = ShortArray(samples)
        for (i in 0 until samples) {
            val t = i / SAMPLE_RATE.toFloat()
            // Linear fade-out over the whole sound
            val env = (1f - t / 0.18f).coerceIn(0f, 1f)
            // Sweeping frequency
            val freqCurve = 400f * t + 200f
            val noise = (Random.nextFloat() - 0.5f) * 0.25f
            // freqCurve is multiplied by t inside sin, so the heard pitch is 800t + 200, rising
            // from 200 Hz to 344 Hz.
            val tone = sin(2 * PI * freqCurve * t).toFloat() * 0.15f
            val value = (noise + tone) * env * MAX_AMP
            shorts[i] = value.toInt().toShort()
        }
        return shorts
    }

    /**
     * Knock — firm wooden impact for captures.
     * ~120ms, lower frequency than tap.
     */
    private fun generateKnock(intensity: Float = 1.0f): ShortArray {
        val durationMs = 120
        val samples = (SAMPLE_RATE * durationMs / 1000.0).toInt()
        val shorts = ShortArray(samples)
        for (i in 0 until samples) {
            val t = i / SAMPLE_RATE.toFloat()
            val env = exp(-t * 35.0).toFloat()
            // intensity scales both layers. At 1.0 the peak is 0.75 × 8000 = 6000.
            val noise = (Random.nextFloat() - 0.5f) * 0.50f * intensity
            val tone = sin(2 * PI * 120 * t).toFloat() * 0.50f * intensity
            val value = (noise + tone) * env * MAX_AMP
            shorts[i] = value.toInt().toShort()
        }
        return shorts
    }

    /**
     * Multi-knock sequence — rhythmic pulse for multi-captures.
     * Each knock is cut to 80ms and followed by a 40ms gap.
     */
    private fun generateMultiKnock(steps: Int): ShortArray {
        val stepMs = 80
        val stepSamples = (SAMPLE_RATE * stepMs / 1000.0).toInt()
        val gapMs = 40
        val gapSamples = (SAMPLE_RATE * gapMs / 1000.0).toInt()
        val totalSamples = steps * stepSamples + (steps - 1) * gapSamples
        val result = ShortArray(totalSamples)
        var offset = 0
        for (step in 0 until steps) {
            // Each successive knock is slightly louder
            val knock = generateKnock(step * 0.10f + 0.7f)
            // A knock is 5292 samples but is cut to 3528, so it never spills into the following
            // gap.
            val len = minOf(knock.size, stepSamples)
            knock.copyInto(result, offset, 0, len)
            // Each step advances 3528 + 1764 = 5292 samples.
            offset += stepSamples + gapSamples
        }
        return result
    }

    /**
     * Victory jingle — warm ascending notes with acoustic warmth.
     * C major (C, E, G) with octave jump — celebratory but tasteful.
     */
    private fun generateVictory(): ShortArray {
        // C4, E4, G4, C5, then dip to G4 and back to C5
        val notes = floatArrayOf(261.63f, 329.63f, 392.00f, 523.25f, 392.00f, 523.25f)
        val noteDur = 200 // ms each
        // 8820 samples per note; six notes give 52920 samples (1.2s).
        val noteSamples = (SAMPLE_RATE * noteDur / 1000.0).toInt()
        val result = ShortArray(notes.size * noteSamples)
        notes.forEachIndexed { idx, freq ->
            val startOffset = idx * noteSamples
            for (i in 0 until noteSamples) {
                val t = i / SAMPLE_RATE.toFloat()
                val env: Float = if (idx == 0) {
                    exp(-t * 8.0).toFloat() // First note: exponential decay
                } else {
                    // sin(PI·i/n) is zero at both ends, so notes 2–6 start and end silent.
                    sin(PI * i / noteSamples).toFloat() // Others: gentle bell curve
                }
                // Warm tone with slight overtone
                val fundamental = sin(2 * PI * freq * t).toFloat()
                val overtone = sin(2 * PI * freq * 2 * t).toFloat() * 0.20f
                // The peak is (1 + 0.2) × 8000 × 0.7 = 6720.
                val value = (fundamental + overtone) * env * MAX_AMP * 0.7f
                result[startOffset + i] = value.toInt().toShort()
            }
        }
        return result
    }

    /**
     * Defeat tone — hollow descending notes.
     * Descending fourth, slower and softer than victory.
     */
    private fun generateDefeat(): ShortArray {
        val notes = floatArrayOf(196.00f, 146.83f) // G3 → D3 (descending)
        val noteDur = 0.35 // seconds each
        // 0.35s gives 15435 samples per note.
        val noteSamples = (SAMPLE_RATE * noteDur).toInt()
        val result = ShortArray(notes.size * noteSamples)
        notes.forEachIndexed { index, freq ->
            val startOffset = index * noteSamples
            for (i in 0 until noteSamples) {
                val t = i / SAMPLE_RATE.toFloat()
                // t restarts at each note, so both notes fade from full volume. At 0.35s the
                // envelope is e^-1.05 ≈ 0.35.
                val env = exp(-t * 3.0).toFloat() // Long fade
                val tone = sin(2 * PI * freq * t).toFloat()
                val value = tone * env * MAX_AMP * 0.5f
                result[startOffset + i] = value.toInt().toShort()
            }
        }
        return result
    }

    /**
     * Error buzz — single quiet low-frequency tone for invalid actions.
     * Very short (~80ms) so it doesn't linger. Lower pitch than tap.
     */
    private fun generateError(): ShortArray {
        val durationMs = 80
        val samples = (SAMPLE_RATE * durationMs / 1000.0).toInt()
        val shorts = ShortArray(samples)
        for (i in 0 until samples) {
            val t = i / SAMPLE_RATE.toFloat()
            val env = exp(-t * 50.0).toFloat()
            val tone = sin(2 * PI * 180 * t).toFloat()
            val value = tone * env * MAX_AMP * 0.3f
            shorts[i] = value.toInt().toShort()
        }
        return shorts
    }

    /**
     * Ambience loop — soft ambient wind with subtle flute/bird textures.
     * ~6 seconds, played as a loop. Very quiet — background only.
     *
     * Incorporates:
     * - Noise-based wind/air texture with slow sine swells
     * - Soft flute notes fading in and out
     * - Random bird tweets and chirps (probabilistic)
     */
    private fun generateAmbienceLoop(): ShortArray {
        val durationMs = 6000
        // 264600 samples; the loop repeats every 6s.
        val totalSamples = (SAMPLE_RATE * durationMs / 1000.0).toInt()
        val result = ShortArray(totalSamples)

        for (i in 0 until totalSamples) {
            val f = SAMPLE_RATE.toFloat()
            val t = i / f

            // 1. Soft wind noise with slow swells
            val wind = (Random.nextFloat() - 0.5f) * 0.05f
            val windMod = sin(2 * PI * 0.12 * t).toFloat() * 0.03f
            val breeze = sin(2 * PI * 0.4 * t).toFloat() * 0.015f

            // 2. Soft flute hint (G4) with a slow fade envelope
            val flute = sin(2 * PI * 392 * t).toFloat() * 0.012f *
                (sin(2 * PI * 0.08 * t).toFloat() * 0.5f + 0.5f)

            // 3. Second, quieter flute note (C5) with its own envelope
            val fluteHarm = sin(2 * PI * 523.25 * t).toFloat() * 0.006f *
                (sin(2 * PI * 0.05 * t + 1.2).toFloat() * 0.5f + 0.5f)

            var sample = wind + windMod + breeze + flute + fluteHarm

            // 4. Bird tweet — may start in a short window every third of a second
            if (i % 14700 < 180 && Random.nextFloat() < 0.025f) {
                val birdT = i % 180 / f
                val birdFreq = Random.nextFloat() * 600f + 1400f // 1400-2000 Hz
                sample += sin(2 * PI * birdFreq * birdT).toFloat() * exp(-birdT * 25.0).toFloat() * 0.05f
            }

            // 5. Short high chirp — may start in a short window once per second
            if (i % SAMPLE_RATE < 120 && Random.nextFloat() < 0.008f) {
                val chirpT = i % 120 / f
                sample += sin(2 * PI * 2200 * chirpT).toFloat() * exp(-chirpT * 40.0).toFloat() * 0.03f
            }

            // Mix all layers
            val mixed = MAX_AMP * sample * 0.22f
            result[i] = mixed.toInt().toShort()
        }
        return result
    }
}
