/*
 * Renders the game board as two stacked canvases: a static board layer drawn by BoardCanvas and a
 * dynamic layer that draws last-move rings, stones and leaf-burst particles. Everything drawn is
 * read from gameManager.state. LaunchedEffects keyed on the engine's animatingMove and
 * animatingCapture drive progress Animatables from 0 to 1. When a timeline finishes they call
 * completeMove or completeCapture so the engine can advance, then play sound and haptics. The
 * capture timeline is split into wind-up, arc, victim and settle phases, and drawCaptureAttacker
 * and drawCaptureVictim both use the same phase fractions. Most durations are multiplied by the
 * animation speed multiplier from the polish settings.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.audio.AudioManager
import com.peldafen.barahbatti.audio.HapticManager
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.game.logic.Capture
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.model.Stone
import com.peldafen.barahbatti.ui.animation.BurstTrigger
import com.peldafen.barahbatti.ui.animation.drawCrack
import com.peldafen.barahbatti.ui.animation.drawLeafBurst
import com.peldafen.barahbatti.ui.animation.drawSoftGlow
import com.peldafen.barahbatti.ui.animation.drawStonePolished
import com.peldafen.barahbatti.ui.animation.landingBounceScale
import com.peldafen.barahbatti.ui.animation.moveArcOffset
import com.peldafen.barahbatti.ui.animation.rememberBurstTrigger
import com.peldafen.barahbatti.ui.animation.selectionScale
import com.peldafen.barahbatti.ui.components.match.ComboTextOverlay
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.utils.DeviceTier
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Base duration of a plain move in milliseconds, before the speed multiplier is applied.
 */
private const val MOVE_MS = 300
/**
 * Capture phases in milliseconds. They total 700, so as fractions of captureProgress the wind-up
 * ends at about 0.071, the arc at about 0.571 and the victim phase at about 0.857; the settle
 * phase fills the rest.
 */
private const val CAPTURE_WINDUP_MS = 50
private const val CAPTURE_ARC_MS = 350
private const val CAPTURE_VICTIM_MS = 200
private const val CAPTURE_SETTLE_MS = 100
private const val CAPTURE_TOTAL_MS =
    CAPTURE_WINDUP_MS + CAPTURE_ARC_MS + CAPTURE_VICTIM_MS + CAPTURE_SETTLE_MS
/**
 * Base colour of the last-move rings; drawLastMoveRing replaces its alpha with values scaled by
 * the highlight fade and by entry progress.
 */
private val LastMoveRingColor = Color(0x667EC8E3)

/**
 * lastMoveFrom and lastMoveTo, when non-null, take precedence over the engine's own last-move
 * nodes. boardBlurRadius only takes effect on device tiers that allow blur. interactionEnabled is
 * passed through to the tap handler.
 */
@Composable
fun BoardGameView(
    modifier: Modifier = Modifier,
    gameManager: GameManager,
    audioManager: AudioManager? = null,
    autoInitialize: Boolean = true,
    lastMoveFrom: Int? = null,
    lastMoveTo: Int? = null,
    boardBlurRadius: Dp = 0.dp,
    interactionEnabled: Boolean = true
) {
    // 1. CONFIGURATION & SETTINGS
    val polishSettings = LocalPolishSettings.current
    // Multiplies the move, capture, settle, entry, highlight and deselect durations. The particle
    // tweens (400 and 300 ms) and the infinite breathing transition are not scaled.
    val speedMult = polishSettings.animationSpeedMultiplier

    val context = androidx.compose.ui.platform.LocalContext.current
    // Detected once and kept for the life of this composition; it decides whether blur and glow
    // are drawn.
    val deviceTier = remember { DeviceTier.detect(context) }

    val hapticFeedback = LocalHapticFeedback.current
    // Rebuilt only when the platform haptic feedback instance changes.
    val haptic = remember(hapticFeedback) { HapticManager(hapticFeedback) }

    // 2. ANIMATION STATE CONTROLLERS
    val appearAnim = remember { Animatable(0f) }
    // moveProgress spans one move from 0 to 1.
    val moveProgress = remember { Animatable(0f) }
    // captureProgress spans the whole 700 ms capture timeline, and every phase is a fraction of
    // it.
    val captureProgress = remember { Animatable(0f) }
    // lastMoveHighlight snaps to 1 on a new move and fades to 0.
    val lastMoveHighlight = remember { Animatable(0f) }
    val burstTrigger = rememberBurstTrigger()

    // Observe the engine state directly
    val gameState = gameManager.state

    // Local tracking for one-shot events
    val lastSelectedStone = remember { mutableIntStateOf(-1) }
    // chainCaptureCount counts captures in the current chain. comboCount is the value shown by the
    // combo overlay and is cleared when the overlay is dismissed.
    val chainCaptureCount = remember { mutableIntStateOf(0) }
    var comboCount by remember { mutableIntStateOf(0) }

    // Particle state
    val landingParticlePosition = remember { mutableIntStateOf(-1) }
    val landingParticleProgress = remember { Animatable(0f) }
    val captureParticlePosition = remember { mutableIntStateOf(-1) }
    val captureParticleProgress = remember { Animatable(0f) }

    // Particle loop driver
    LaunchedEffect(Unit) {
        // The first frame only records its timestamp. After that, each frame's delta in
        // milliseconds is divided by 500, so a 16 ms frame advances bursts by 0.032.
        var lastTime = 0L
        while (isActive) {
            withFrameNanos { time ->
                if (lastTime > 0) {
                    val delta = (time - lastTime) / 1_000_000f
                    burstTrigger.advance(delta / 500f)
                }
                lastTime = time
            }
        }
    }

    // Pushes the current settings into haptics and audio every time the settings object changes.
    LaunchedEffect(polishSettings) {
        haptic.updateSettings(polishSettings)
        audioManager?.updateSettings(polishSettings)
    }

    // 3. CONTINUOUS ANIMATIONS (Breathing, Pulsing)
    val infiniteTransition = rememberInfiniteTransition(label = "boardGame")
    // The selected stone grows between 1.0 and 1.08, taking 1.2 s each way.
    val breatheScale by infiniteTransition.animateFloat(
        initialValue = 1.0f, targetValue = 1.08f,
        animationSpec = infiniteRepeatable(tween(1200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "breatheScale"
    )
    infiniteTransition.animateFloat(
        initialValue = 0.4f, targetValue = 0.85f,
        animationSpec = infiniteRepeatable(tween(900, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulseAlpha"
    )

    // 4. INITIALIZATION & LIFECYCLE
    LaunchedEffect(autoInitialize) {
        // Without auto-initialization the board appears fully at once. With it, the engine is
        // initialized, there is a 1 s wait and then a 600 ms entry; at speedMult 0.5 these become
        // 500 ms and 300 ms.
        if (!autoInitialize) {
            appearAnim.snapTo(1f)
        } else {
            gameManager.initializeGame()
            delay((1000 * speedMult).toLong())
            appearAnim.animateTo(1f, tween(durationMillis = (600 * speedMult).toInt(), easing = FastOutSlowInEasing))
        }
    }

    // 5. EVENT WATCHERS (Side effects)
    // Last-move highlight fade-out
    val effectiveLastMoveFrom = lastMoveFrom ?: gameState.lastMoveFrom
    val effectiveLastMoveTo = lastMoveTo ?: gameState.lastMoveTo
    // The effect restarts whenever either endpoint changes. If either endpoint is null, the
    // highlight keeps whatever value it already had.
    LaunchedEffect(effectiveLastMoveFrom, effectiveLastMoveTo) {
        if (effectiveLastMoveFrom != null && effectiveLastMoveTo != null) {
            lastMoveHighlight.snapTo(1f)
            lastMoveHighlight.animateTo(0f, tween(durationMillis = (3000 * speedMult).toInt(), easing = FastOutSlowInEasing))
        }
    }

    // Handle Sound/Haptics on Selection
    val currentSelectedId = gameState.selectedStone?.id ?: -1
    // The key is -1 whenever no stone is selected, so a deselect restarts the effect but plays
    // nothing. A deselect outside a capture forgets the stone, so selecting it again plays again;
    // a chain's stone, taken up again after each jump, stays silent.
    LaunchedEffect(currentSelectedId) {
        if (currentSelectedId != -1 && currentSelectedId != lastSelectedStone.intValue) {
            audioManager?.playSelect()
            haptic.selection()
            lastSelectedStone.intValue = currentSelectedId
        }
        if (currentSelectedId == -1 && gameState.animatingCapture == null) lastSelectedStone.intValue = -1
    }

    // Handle Chain Capture Reset
    val isChaining = gameState.captureChainActive
    // Keyed on the chain flag and the animating capture, so a single capture that starts no chain
    // also resets the counter. It resets only once no chain is active and no capture is animating.
    LaunchedEffect(isChaining, gameState.animatingCapture) {
        if (!gameState.captureChainActive && gameState.animatingCapture == null) {
            chainCaptureCount.intValue = 0
        }
    }

    // Animation Runners: Simple mechanical interpolation
    val activeMove = gameState.animatingMove
    // The effect restarts for each new animatingMove. Cancelling it mid-animation skips
    // completeMove and everything after it.
    LaunchedEffect(activeMove) {
        if (activeMove != null) {
            val toNodeValue = activeMove.toNode
            moveProgress.snapTo(0f)
            val scaledMoveDuration = (MOVE_MS * speedMult).toInt()
            moveProgress.animateTo(1f, tween(scaledMoveDuration, easing = FastOutSlowInEasing))
            // The engine is told the move is done only after the arc reaches 1. While particles
            // are enabled, the move sound and haptic wait until the 400 ms landing burst has
            // finished.
            gameManager.completeMove()
            if (polishSettings.particlesEnabled) {
                landingParticlePosition.intValue = toNodeValue
                landingParticleProgress.snapTo(0f)
                landingParticleProgress.animateTo(1f, tween(durationMillis = 400))
                landingParticlePosition.intValue = -1
            }
            audioManager?.playMove()
            haptic.move()
            // Resetting to 0 leaves moveProgress ready for the next move's effect.
            moveProgress.snapTo(0f)
        }
    }

    val activeCapture = gameState.animatingCapture
    // The capture runner works like the move runner, but a child coroutine times the impact
    // particle while the main timeline plays.
    LaunchedEffect(activeCapture) {
        if (activeCapture != null) {
            val capturePos = activeCapture.jumpedNode
            captureProgress.snapTo(0f)
            val scaledCaptureDuration = (CAPTURE_TOTAL_MS * speedMult).toInt()
            // The particle starts three quarters of the way through the victim phase: 50 + 350 +
            // 150 = 550 ms at speedMult 1.
            val particleTriggerMs = (CAPTURE_WINDUP_MS + CAPTURE_ARC_MS + CAPTURE_VICTIM_MS * 0.75f) * speedMult
            val particleJob = launch {
                delay(particleTriggerMs.toLong())
                if (polishSettings.particlesEnabled) {
                    captureParticlePosition.intValue = capturePos
                    captureParticleProgress.snapTo(0f)
                    captureParticleProgress.animateTo(1f, tween(durationMillis = 300, easing = LinearEasing))
                    captureParticlePosition.intValue = -1
                }
            }
            captureProgress.animateTo(1f, tween(scaledCaptureDuration, easing = FastOutSlowInEasing))
            // The main timeline ends at 700 ms. At speedMult 1, the particle started at 550 ms has
            // run about 150 ms of its 300 ms when it is cancelled, so its burst is cleared here.
            particleJob.cancel()
            captureParticlePosition.intValue = -1
            gameManager.completeCapture()
            // The second and later captures in a chain play multi-capture feedback and set
            // comboCount, which shows the overlay.
            chainCaptureCount.intValue++
            if (chainCaptureCount.intValue >= 2) {
                comboCount = chainCaptureCount.intValue
                audioManager?.playMultiCapture(chainCaptureCount.intValue)
                haptic.multiCapture()
            } else {
                audioManager?.playCapture()
                haptic.capture()
            }
            // gameState is read after completeCapture. If the chain continues, captureProgress stays
            // at 1 for the scaled settle time before being reset.
            if (gameState.captureChainActive) { delay((CAPTURE_SETTLE_MS * speedMult).toLong()) }
            captureProgress.snapTo(0f)
        }
    }

    val invalidCount = gameState.invalidTapCount
    // The initial count of 0 plays nothing; each later change of a non-zero count plays error
    // feedback.
    LaunchedEffect(invalidCount) {
        if (gameState.invalidTapCount != 0) {
            audioManager?.playError()
            haptic.invalid()
        }
    }

    // 6. DRAWING
    val deselectScale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = tween(durationMillis = (MOVE_MS * speedMult).toInt()),
        label = "deselectedScale"
    )

    // Reading the Animatable values during composition makes each animation frame recompose and
    // redraw the canvas.
    val movePosition = moveProgress.value
    val capturePosition = captureProgress.value
    val landingParticleValue = landingParticleProgress.value
    val captureParticleValue = captureParticleProgress.value
    val entryProgress = appearAnim.value
    val particles = polishSettings.particlesEnabled

    // Blur is applied only when the radius is positive and the device tier allows blur.
    val blurModifier = if (boardBlurRadius > 0.dp && deviceTier.blurEnabled) Modifier.blur(boardBlurRadius) else Modifier

    // Valid destinations are highlighted only while a stone is selected and no move or capture is
    // animating.
    val showValid = gameState.selectedStone != null && gameState.animatingMove == null && gameState.animatingCapture == null
    val destinationIds = if (showValid) gameState.possibleMoves.toSet() else emptySet()

    BoxWithConstraints(modifier = modifier.then(blurModifier), contentAlignment = Alignment.Center) {
        // The board is square, with a side equal to the smaller of the width and 75% of the
        // height; 400×600 dp gives min(400, 450) = 400 dp.
        val boardSize = minOf(maxWidth, maxHeight * 0.75f)
        Box(modifier = Modifier.size(boardSize), contentAlignment = Alignment.TopStart) {

            // Static Board Layer
            val occupiedNodes = gameState.allStones.filter { it.isAlive }.map { it.currentNode }.toSet()
            // Only nodes holding live stones count as occupied.
            BoardCanvas(
                modifier = Modifier.fillMaxSize(),
                fadeAlpha = entryProgress,
                occupiedNodeIds = occupiedNodes,
                destinationHighlightNodes = destinationIds
            )

            // Dynamic Elements Layer
            Canvas(modifier = Modifier.fillMaxSize().testTag("board").pointerInput(gameState.isInputLocked, gameState.gameStarted, interactionEnabled) {
                // The gesture block restarts when the lock, started or interaction flags change,
                // so the handler gets the current gameState.
                awaitBoardTaps(interactionEnabled, gameState, burstTrigger, gameManager)
            }) {
                val metrics = BoardMetrics(size)
                // Stone radius is 2.4% of the board's inner size.
                val radius = metrics.innerSize * BoardMetrics.STONE_DIAMETER_RATIO / 2f

                // 1. Draw Last Move Highlight (Engine Feedback)
                val hlAlpha = lastMoveHighlight.value
                // Rings are skipped once the fade drops below 1% alpha.
                if (hlAlpha > 0.01f) {
                    effectiveLastMoveFrom?.let { drawLastMoveRing(this, metrics, it, radius, hlAlpha, entryProgress) }
                    effectiveLastMoveTo?.let { drawLastMoveRing(this, metrics, it, radius, hlAlpha, entryProgress) }
                }

                val currentCapture = gameState.animatingCapture
                val animatingStoneId = gameState.animatingStoneId
                val currentMove = gameState.animatingMove

                // 2. Draw All Stones
                gameState.allStones.forEachIndexed { index, stone ->
                    // Dead stones are only drawn while they are the victim of the running capture
                    if (!stone.isAlive && !(currentCapture != null && stone.id == currentCapture.capturedStoneId)) return@forEachIndexed

                    // A capture victim is already dead in the engine; it stays drawn only through
                    // the capture roles checked first in the when below.
                    val isCaptureAttacker = currentCapture != null && stone.id == currentCapture.attackerStoneId
                    val isCaptureVictim = currentCapture != null && stone.id == currentCapture.capturedStoneId
                    val isMoving = animatingStoneId != null && stone.id == animatingStoneId && currentMove != null

                    when {
                        isCaptureAttacker -> drawCaptureAttacker(this, currentCapture!!, stone, metrics, radius, capturePosition, gameState.currentPlayer, deviceTier.glowEnabled)
                        isCaptureVictim -> drawCaptureVictim(this, currentCapture!!, stone, metrics, radius, capturePosition, gameState.currentPlayer, deviceTier.glowEnabled)
                        !stone.isAlive -> Unit
                        isMoving -> {
                            val fromNode = BoardData.nodeById(currentMove!!.fromNode) ?: return@forEachIndexed
                            val toNode = BoardData.nodeById(currentMove.toNode) ?: return@forEachIndexed
                            val from = metrics.centerOf(fromNode)
                            val to = metrics.centerOf(toNode)
                            val pos = moveArcOffset(from, to, movePosition, radius * 1.2f)
                            val squash = landingBounceScale(movePosition)
                            drawStonePolished(stone, pos, radius, 1f, false, squash, gameState.currentPlayer, deviceTier.glowEnabled)
                        }
                        // Stationary stones appear one after another: the stagger is index × 0.04,
                        // capped at 0.3. For index 5 at entryProgress 0.6, stagger is 0.2,
                        // timedProgress is 0.4 / 0.8 = 0.5 and scale is 0.85.
                        animatingStoneId == null || stone.id != animatingStoneId -> {
                            val node = BoardData.nodeById(stone.currentNode) ?: return@forEachIndexed
                            val center = metrics.centerOf(node)
                            val isSelected = stone.id == currentSelectedId
                            val stagger = (index * 0.04f).coerceAtMost(0.3f)
                            val timedProgress = ((entryProgress - stagger) / (1f - stagger)).coerceIn(0f, 1f)
                            val baseJuicyFactor = 0.7f + (0.3f * timedProgress)
                            // Only the selected stone gets the breathing scale on top of the entry
                            // growth.
                            val finalScale = when { isSelected -> breatheScale * baseJuicyFactor * selectionScale(true); else -> baseJuicyFactor * deselectScale }
                            drawStonePolished(stone, center, radius, timedProgress, isSelected, finalScale, gameState.currentPlayer, deviceTier.glowEnabled)
                        }
                    }
                }

                // 3. Draw Particles (VFX)
                if (particles && landingParticlePosition.intValue >= 0 && landingParticleValue < 1f) {
                    val node = BoardData.nodeById(landingParticlePosition.intValue)
                    if (node != null) {
                        drawLeafBurst(metrics.centerOf(node), radius, landingParticleValue, GardenPalette.LeafGreen)
                    }
                }
                if (particles && captureParticlePosition.intValue >= 0 && captureParticleValue < 1f) {
                    val node = BoardData.nodeById(captureParticlePosition.intValue)
                    if (node != null) {
                        drawLeafBurst(metrics.centerOf(node), radius, captureParticleValue, GardenPalette.FlowerYellow)
                    }
                }
                // Tap bursts from burstTrigger are placed in canvas pixels and drawn at half the
                // stone radius.
                if (particles) {
                    burstTrigger.bursts.forEach { burst ->
                        drawLeafBurst(Offset(burst.x, burst.y), radius * 0.5f, burst.progress, burst.color)
                    }
                }

            }

            // 4. UI Overlays
            if (comboCount >= 2) ComboTextOverlay(comboCount = comboCount, onDismissed = { comboCount = 0 })
        }
    }
}

/**
 * Draws a filled halo at 1.885× the stone radius with half the alpha, plus a stroke ring at 1.45×
 * the stone radius. Both alphas are multiplied by the fade and by entry progress.
 */
private fun drawLastMoveRing(drawScope: DrawScope, metrics: BoardMetrics, nodeId: Int, stoneRadius: Float, alpha: Float, appear: Float) {
    val node = BoardData.nodeById(nodeId) ?: return
    val center = metrics.centerOf(node)
    val ringRadius = stoneRadius * 1.45f
    drawScope.drawCircle(color = LastMoveRingColor.copy(alpha = 0.5f * alpha * appear), radius = ringRadius * 1.3f, center = center)
    drawScope.drawCircle(color = LastMoveRingColor.copy(alpha = alpha * appear), radius = ringRadius, center = center, style = androidx.compose.ui.graphics.drawscope.Stroke(width = stoneRadius * 0.12f))
}

/**
 * The attacker swells from 1 to 1.15 at its start node during wind-up. It then travels the arc,
 * peaking 2.5 radii off the straight line, while holding 1.15. It sits unscaled at the landing
 * node during the victim phase and bounces to 1.08 during settle. At progress 0.3, arcProgress is
 * (0.3 − 0.071) / 0.5 ≈ 0.457.
 */
private fun drawCaptureAttacker(drawScope: DrawScope, capture: Capture, stone: Stone, metrics: BoardMetrics, stoneRadius: Float, progress: Float, currentPlayer: Int, glowEnabled: Boolean) {
    val from = BoardData.nodeById(capture.fromNode) ?: return
    val land = BoardData.nodeById(capture.landingNode) ?: return
    val fromCenter = metrics.centerOf(from)
    val landCenter = metrics.centerOf(land)
    val windupPos = CAPTURE_WINDUP_MS.toFloat() / CAPTURE_TOTAL_MS.toFloat()
    val arcPos = (CAPTURE_WINDUP_MS + CAPTURE_ARC_MS).toFloat() / CAPTURE_TOTAL_MS.toFloat()
    val victimEnd = (CAPTURE_WINDUP_MS + CAPTURE_ARC_MS + CAPTURE_VICTIM_MS).toFloat() / CAPTURE_TOTAL_MS.toFloat()

    val arcProgress = when {
        progress <= windupPos -> 0f
        progress <= arcPos -> ((progress - windupPos) / (arcPos - windupPos))
        else -> 1f
    }
    val center = arcPoint(fromCenter, landCenter, arcProgress, stoneRadius * 2.5f)

    // Aura during wind-up
    if (progress <= windupPos && glowEnabled) drawScope.drawSoftGlow(center = center, radius = stoneRadius * 1.5f, color = GardenPalette.LeafGreen, intensity = 0.6f)

    val scale = when {
        progress <= windupPos -> 1f + (progress / windupPos * 0.15f)
        progress <= arcPos -> 1.15f
        progress >= victimEnd -> {
            val landProgress = (progress - victimEnd) / (1f - victimEnd)
            1f + sin(landProgress * PI.toFloat()) * 0.08f
        }
        else -> 1f
    }
    drawScope.drawStonePolished(stone, center, stoneRadius, 1f, false, scale, currentPlayer, glowEnabled)
}

/**
 * The victim stays intact at the jumped node until the arc ends. Its own progress then spans the
 * victim and settle phases. At 500 ms, victimProgress is 0.333, which gives crack progress 0.444,
 * alpha 0.667 and scale 0.733.
 */
private fun drawCaptureVictim(drawScope: DrawScope, capture: Capture, stone: Stone, metrics: BoardMetrics, stoneRadius: Float, progress: Float, currentPlayer: Int, glowEnabled: Boolean) {
    val arcPos = (CAPTURE_WINDUP_MS + CAPTURE_ARC_MS).toFloat() / CAPTURE_TOTAL_MS.toFloat()
    val jumped = BoardData.nodeById(capture.jumpedNode) ?: return
    val center = metrics.centerOf(jumped)

    if (progress >= arcPos) {
        val victimProgress = ((progress - arcPos) / (1f - arcPos)).coerceIn(0f, 1f)
        // Three full horizontal shake cycles, whose amplitude decays from 0.15 radii to zero.
        val shake = sin(victimProgress * PI.toFloat() * 6f) * stoneRadius * 0.15f * (1f - victimProgress)
        val shakeCenter = Offset(center.x + shake, center.y)

        // Draw Crack Overlay
        if (victimProgress in 0.2f..0.5f) {
            val crackProgress = (victimProgress - 0.2f) / 0.3f
            drawScope.drawCrack(center = shakeCenter, radius = stoneRadius, progress = crackProgress)
        }

        val alpha = 1f - victimProgress
        val scale = 1f - (victimProgress * 0.8f)
        // Scale would reach 0.2 at the end; the floor of 0.1 only bounds it.
        drawScope.drawStonePolished(stone, shakeCenter, stoneRadius, alpha, false, scale.coerceAtLeast(0.1f), currentPlayer, glowEnabled)
    } else {
        drawScope.drawStonePolished(stone, center, stoneRadius, 1f, false, 1f, currentPlayer, glowEnabled)
    }
}

/**
 * Linear interpolation plus a perpendicular offset of sin(tπ) × peakHeight. From (0,0) to (100,0)
 * at t 0.5 with peak 10, the point is (50,10), which bulges toward positive y. A zero-length path
 * returns the plain point.
 */
private fun arcPoint(from: Offset, to: Offset, t: Float, peakHeight: Float): Offset {
    val linearX = from.x + (to.x - from.x) * t
    val linearY = from.y + (to.y - from.y) * t
    val dx = to.x - from.x
    val dy = to.y - from.y
    val len = sqrt(dx * dx + dy * dy)
    if (len == 0f) return Offset(linearX, linearY)
    val perpX = -dy / len
    val perpY = dx / len
    val arcH = sin(t * PI.toFloat()) * peakHeight
    return Offset(linearX + perpX * arcH, linearY + perpY * arcH)
}
