/*
 * Defines the enter and exit animations for moving between screens, all lasting 350 ms. Going from
 * home into a match combines a fade with a scale change, while the return trip and the default
 * transitions use a plain fade.
 */
package com.peldafen.barahbatti.ui.animation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

private const val TRANSITION_MS = 350

/**
 * The incoming screen grows from 92% to full size as it fades in. Both use the same easing, so
 * they finish together.
 */
fun homeToMatchEnter(): EnterTransition =
    fadeIn(tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        scaleIn(
            animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
            initialScale = 0.92f,
        )

fun homeToMatchExit(): ExitTransition =
    fadeOut(tween(TRANSITION_MS, easing = FastOutSlowInEasing)) +
        scaleOut(
            animationSpec = tween(TRANSITION_MS, easing = FastOutSlowInEasing),
            targetScale = 1.05f,
        )

/**
 * These fades use tween's default easing rather than FastOutSlowInEasing.
 */
fun matchToHomePopEnter(): EnterTransition = fadeIn(tween(TRANSITION_MS))

fun matchToHomePopExit(): ExitTransition = fadeOut(tween(TRANSITION_MS))

fun defaultFadeEnter(): EnterTransition = fadeIn(tween(TRANSITION_MS))

fun defaultFadeExit(): ExitTransition = fadeOut(tween(TRANSITION_MS))
