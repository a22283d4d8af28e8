/*
 * Draws decorative particle effects on a Compose canvas. rememberParticleSeeds builds a list of
 * random particles, sized from the device tier and polish settings, and keeps it while mode and
 * count stay the same. ParticleLayer picks a loop length per mode and reads a steadily growing
 * time from rememberLoopTime. It then redraws every particle each frame from its fixed seed
 * values. Dust and float modes move with that time, while burst, puff and shard modes are placed
 * by the caller's burstProgress around a center point.
 */
package com.peldafen.barahbatti.ui.animation

import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.utils.DeviceTier

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceIn

/**
 * Count example: baseCount 40 with a particleCap of 30 gives 40*30/60 = 20. The result is then
 * clamped so enabled particles number at least 5 and at most the cap.
 */
@Composable
fun rememberParticleSeeds(
    mode: ParticleMode,
    deviceTier: DeviceTier,
    baseCount: Int,
): List<Particle> {
    val polish = LocalPolishSettings.current
    // Scale the requested count to the device tier's particle budget.
    val count = if (polish.particlesEnabled) {
        (baseCount * deviceTier.particleCap / 60f).toInt().coerceIn(5, deviceTier.particleCap)
    } else {
        0
    }

    // The list is keyed on mode and count, so the random seeds are redrawn only when one of them
    // changes. A new deviceTier that yields the same count keeps the old list.
    return remember(mode, count) {
        // When particles are disabled the list is empty, and ParticleLayer then draws nothing.
        if (count == 0) return@remember emptyList()
        List(count) {
            when (mode) {
                // Drifting modes are scattered over the whole area by ratio and are small and
                // faint. Phase lies in [0, 6.28), about one full turn, and offsets each particle's
                // sine.
                ParticleMode.AmbientDust,
                ParticleMode.UpwardFloat,
                ParticleMode.SilverFloat,
                -> Particle(
                    xRatio = Random.nextFloat(),
                    yRatio = Random.nextFloat(),
                    radius = 0.5f + Random.nextFloat() * 2f,
                    speed = 0.05f + Random.nextFloat() * 0.25f,
                    alpha = 0.05f + Random.nextFloat() * 0.15f,
                    phase = Random.nextFloat() * 6.28f,
                )
                // Burst-type modes all start at the center ratio. Their angle, in degrees, and
                // their distance, as a fraction of the smaller side, decide where each one ends.
                ParticleMode.Burst,
                ParticleMode.LandingPuff,
                ParticleMode.CrackShards,
                -> Particle(
                    xRatio = 0.5f,
                    yRatio = 0.5f,
                    radius = 1f + Random.nextFloat() * 3f,
                    speed = 0.3f + Random.nextFloat() * 0.5f,
                    alpha = 0.3f + Random.nextFloat() * 0.6f,
                    phase = Random.nextFloat() * 6.28f,
                    angle = Random.nextFloat() * 360f,
                    distance = 0.1f + Random.nextFloat() * 0.5f,
                )
            }
        }
    }
}

/**
 * Time in loops of [durationMillis] since this entered composition. It keeps counting past each
 * loop, so motion that does not repeat within one loop goes on smoothly instead of jumping back.
 */
@Composable
fun rememberLoopTime(durationMillis: Int): State<Float> = produceState(0f, durationMillis) {
    // The first frame's timestamp is the zero point, so the value starts at 0 rather than at the
    // raw frame clock.
    val start = withInfiniteAnimationFrameNanos { it }
    // Converts nanoseconds to milliseconds and then to loops, so 7.5 s after start with 5000 ms
    // gives 1.5.
    while (true) withInfiniteAnimationFrameNanos { value = (it - start) / 1_000_000f / durationMillis }
}

@Composable
fun ParticleLayer(
    mode: ParticleMode,
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFF5D57A),
    deviceTier: DeviceTier = DeviceTier.HIGH,
    baseCount: Int = 40,
    burstProgress: Float = 0f,
    centerOffset: Offset? = null,
) {
    val particles = rememberParticleSeeds(mode, deviceTier, baseCount)
    if (particles.isEmpty()) return

    // A longer loop slows every sine, so dust completes one 2π cycle only every 20 s.
    val durationMillis = when (mode) {
        ParticleMode.AmbientDust -> 20_000
        ParticleMode.UpwardFloat, ParticleMode.SilverFloat -> 5_000
        ParticleMode.Burst,
        ParticleMode.LandingPuff,
        ParticleMode.CrackShards,
        -> 3_000
    }

    val time by rememberLoopTime(durationMillis)

    Canvas(modifier = modifier.fillMaxSize()) {
        // Each loop of time adds 2π radians.
        val t = time * 6.28f
        // Defaults to the canvas middle and is read only by the burst-type modes.
        val center = centerOffset ?: Offset(size.width / 2f, size.height / 2f)

        particles.forEach { particle ->
            when (mode) {
                ParticleMode.AmbientDust -> {
                    val wobble = sin(t * particle.speed + particle.phase) * 12f
                    // mod wraps the position, so dust leaving one edge reappears at the opposite
                    // edge.
                    val x = (particle.xRatio * size.width + wobble).mod(size.width)
                    val y = (particle.yRatio * size.height + cos(t * particle.speed * 0.7f + particle.phase) * 10f).mod(size.height)
                    drawCircle(
                        color = color.copy(alpha = particle.alpha),
                        radius = particle.radius,
                        center = Offset(x, y),
                    )
                }
                ParticleMode.UpwardFloat, ParticleMode.SilverFloat -> {
                    val drift = sin(t * particle.speed + particle.phase) * 12f
                    // Each particle rises 18*speed px per radian of t and wraps to the bottom past
                    // the top. For example, speed 0.2 rises about 22.6 px per loop.
                    val y = (particle.yRatio * size.height - 18f * t * particle.speed).mod(size.height)
                    val x = particle.xRatio * size.width + drift
                    // The clamp applies to the sine, so alpha pulses between 0 and the particle's
                    // full alpha.
                    val alpha = particle.alpha * (0.5f + 0.5f * sin(t + particle.phase).coerceIn(-1f, 1f))
                    val petalSize = particle.radius * 2.5f
                    val petalHeight = petalSize * 0.55f
                    // UpwardFloat uses the caller's color, while SilverFloat uses a fixed palette
                    // green with a lower alpha ceiling.
                    val petalColor = if (mode == ParticleMode.UpwardFloat) {
                        color.copy(alpha = alpha.coerceIn(0.08f, 0.7f))
                    } else {
                        GardenPalette.LeafGreen.copy(alpha = alpha.coerceIn(0.05f, 0.4f))
                    }
                    // The oval is centered on (x, y), 2*petalSize wide and petalHeight tall.
                    drawOval(
                        color = petalColor,
                        topLeft = Offset(x - petalSize, y - 0.5f * petalHeight),
                        size = Size(petalSize * 2f, petalHeight),
                    )
                }
                ParticleMode.Burst, ParticleMode.LandingPuff -> {
                    // A progress of 0 keeps particles at the center; at 1 they reach full travel
                    // and are fully transparent.
                    val progress = burstProgress.coerceIn(0f, 1f)
                    val angle = Math.toRadians(particle.angle.toDouble())
                    // For example, distance 0.4, minDimension 1000 and progress 0.5 travel 200 px.
                    val travel = particle.distance * size.minDimension * progress
                    val x = center.x + cos(angle).toFloat() * travel
                    val y = center.y + sin(angle).toFloat() * travel
                    val fade = (1f - progress) * particle.alpha
                    // Nearly invisible particles are skipped, which includes all of them at
                    // progress 1.
                    if (fade > 0.02f) {
                        drawCircle(
                            color = color.copy(alpha = fade),
                            radius = particle.radius * (1f - progress * 0.5f),
                            center = Offset(x, y),
                        )
                    }
                }
                ParticleMode.CrackShards -> {
                    val progress = burstProgress.coerceIn(0f, 1f)
                    val angle = Math.toRadians(particle.angle.toDouble())
                    // Shards travel only 30% as far, draw at half radius and fade uniformly from
                    // 0.7 whatever their own alpha.
                    val distance = particle.distance * size.minDimension * 0.3f * progress
                    val x = center.x + cos(angle).toFloat() * distance
                    val y = center.y + sin(angle).toFloat() * distance
                    val fade = (1f - progress) * 0.7f
                    drawCircle(
                        color = color.copy(alpha = fade),
                        radius = particle.radius * 0.5f,
                        center = Offset(x, y),
                    )
                }
            }
        }
    }
}

/**
 * remember keeps one BurstTrigger for as long as this call site stays in composition.
 */
@Composable
fun rememberBurstTrigger(): BurstTrigger = remember { BurstTrigger() }
