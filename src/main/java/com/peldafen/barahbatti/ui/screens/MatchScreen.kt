/*
 * Hosts one board-game match screen. It either builds its own MatchManager for an AI or local
 * two-player game, or uses one passed in by the caller, which is the network case. On every
 * recomposition it reads the manager's uiState and works out whether the local player may touch
 * the board. Keyed effects turn state changes into side effects: ambience audio, pausing the timer
 * in the background, starting AI turns, victory and defeat sounds, and the pass-device prompt.
 * Everything is drawn in one Box, so each overlay composed later sits above the ones before it.
 */
package com.peldafen.barahbatti.ui.screens

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.peldafen.barahbatti.audio.AudioManager
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.game.ai.AIController
import com.peldafen.barahbatti.game.ai.Difficulty
import com.peldafen.barahbatti.game.board.BoardGameView
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.session.MatchManager
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.match.DefeatOverlay
import com.peldafen.barahbatti.ui.components.match.MatchBottomBar
import com.peldafen.barahbatti.ui.components.match.MatchHud
import com.peldafen.barahbatti.ui.components.match.MatchMenuDialog
import com.peldafen.barahbatti.ui.components.match.VictoryOverlay
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * A null difficulty leaves the manager without an AI controller, which gives a local two-player
 * match. A non-null externalMatchManager means the caller owns the match, so it is never started
 * here. A null onSendChat sends chat to the manager as local chat. onNetworkRematch is used only
 * when uiState reports a network match.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchScreen(
    difficulty: Difficulty? = null,
    onExitHome: () -> Unit,
    externalMatchManager: MatchManager? = null,
    onSendChat: ((String) -> Boolean)? = null,
    onNetworkRematch: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // An external manager always wins. Otherwise a new manager is remembered per difficulty value,
    // so choosing a different difficulty builds a fresh one and drops the old match state.
    val matchManager = externalMatchManager
        ?: remember(difficulty) {
            // Player ids are fixed: the human is 1 and the AI is 2. The AI monitor below relies on
            // 2 when it checks for the AI's turn.
            MatchManager(
                aiController = difficulty?.let { AIController(it) },
                humanPlayerId = 1,
                aiPlayerId    = 2,
                difficultyLabel = difficulty?.label(),
            )
        }
    val polishSettings = LocalPolishSettings.current
    // Remembered with no keys, so this one instance serves the whole time the screen stays
    // composed.
    val audioManager = remember { AudioManager(context) }
    
    // Runs again whenever the settings object changes, so sound preferences take effect in the
    // middle of a match.
    LaunchedEffect(polishSettings) {
        audioManager.updateSettings(polishSettings)
    }

    // Ambience runs while this screen is composed and stops when it leaves composition. This runs
    // before the LaunchedEffect above, so the settings are handed over here first.
    DisposableEffect(Unit) {
        audioManager.updateSettings(polishSettings)
        audioManager.startAmbience()
        onDispose { audioManager.stopAmbience() }
    }
    val uiState = matchManager.uiState

    val lifecycleOwner = LocalLifecycleOwner.current
    val humanPlayer = uiState.humanPlayerId
    val localPlayerId = uiState.localPlayerId
    // The checks run in order, and any overlay or pending AI move blocks input first. In a network
    // match, input is allowed only when connected, not waiting, and currentPlayer equals
    // localPlayerId. For example, player 2 on this device with currentPlayer 2 gets true. Local
    // two-player reaches else and is always true, because both players share the device.
    val isLocalTurn = when {
        uiState.overlay != MatchOverlay.NONE -> false
        uiState.aiThinking -> false
        uiState.isNetworkMatch ->
            uiState.networkConnected &&
                !uiState.waitingForOpponent &&
                uiState.currentPlayer == localPlayerId
        uiState.isAiMatch ->
            uiState.currentPlayer == humanPlayer
        else -> true
    }

    // Starts a match only when this screen owns the manager. It uses the composition scope, so
    // coroutines the manager launches with it are cancelled when the screen leaves composition.
    LaunchedEffect(difficulty, externalMatchManager) {
        if (externalMatchManager == null) {
            matchManager.startNewMatch(scope)
        }
    }

    // Auto-pause timer on background
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that has already started replays ON_START to it, so
        // resumeTimer is also called once at registration.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> matchManager.pauseTimer()
                Lifecycle.Event.ON_START -> matchManager.resumeTimer(scope)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removed on dispose, and re-registered if the lifecycle owner changes, so an old screen's
        // observer never pauses or resumes the timer.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Pass-device prompt for local two-player matches
    var showPassDevice by remember { mutableStateOf(false) }
    // Starts at the current player, so the first composition does not show the prompt.
    var lastSeenPlayer by remember { mutableStateOf(uiState.currentPlayer) }

    // Only for local two-player matches with no overlay showing. For example, when currentPlayer
    // goes from 1 to 2, the prompt appears and 2 is recorded. The prompt then stays until Ready is
    // pressed, even if the player changes again.
    LaunchedEffect(uiState.currentPlayer, uiState.isAiMatch, uiState.isNetworkMatch) {
        if (!uiState.isAiMatch && !uiState.isNetworkMatch && uiState.overlay == MatchOverlay.NONE) {
            if (uiState.currentPlayer != lastSeenPlayer) {
                showPassDevice = true
                lastSeenPlayer = uiState.currentPlayer
            }
        }
    }

    // The two handlers have mutually exclusive enabled conditions. Back closes an open menu, or
    // opens the menu when none is open and no overlay is showing. With a win or loss overlay and
    // no menu, neither handler is enabled, so back gets the default handling.
    BackHandler(enabled = uiState.menuVisible) {
        matchManager.showMenu(false)
    }

    BackHandler(enabled = !uiState.menuVisible && uiState.overlay == MatchOverlay.NONE) {
        matchManager.showMenu(true)
    }

    // AI Turn Monitor
    val aiPlayer = if (uiState.isAiMatch) 2 else -1
    // Keyed on player and overlay, so it re-checks after each turn change and after an overlay is
    // cleared. The aiThinking guard stops a second AI turn starting while one is running. When the
    // match is not an AI match, aiPlayer is -1 and never equals currentPlayer.
    LaunchedEffect(uiState.currentPlayer, uiState.overlay) {
        if (uiState.isAiMatch && uiState.currentPlayer == aiPlayer && uiState.overlay == MatchOverlay.NONE && !uiState.aiThinking) {
            Log.d("BarahBattiAI", "Entering AI Turn")
            matchManager.playAiTurn()
        }
    }

    // Audio cues for game overlay states
    var lastOverlay by remember { mutableStateOf(MatchOverlay.NONE) }
    // Comparing with lastOverlay plays each sound only when the overlay changes into VICTORY or
    // DEFEAT, not again on later recompositions.
    LaunchedEffect(uiState.overlay) {
        if (uiState.overlay == MatchOverlay.VICTORY && lastOverlay != MatchOverlay.VICTORY) {
            audioManager.playVictory()
        } else if (uiState.overlay == MatchOverlay.DEFEAT && lastOverlay != MatchOverlay.DEFEAT) {
            audioManager.playDefeat()
        }
        lastOverlay = uiState.overlay
    }

    val hasOverlay = uiState.overlay != MatchOverlay.NONE
    // A network rematch is handed to the caller. If that callback is null, only the click sound
    // plays. Otherwise the manager restarts the match on the composition scope.
    val onRematch: () -> Unit = {
        audioManager.playMenuClick()
        if (uiState.isNetworkMatch) {
            onNetworkRematch?.invoke()
        } else {
            matchManager.restartMatch(scope)
        }
    }
    val onExit = {
        audioManager.playMenuClick()
        onExitHome()
    }

    // The container colour has zero alpha, so the ambient background drawn inside the Box shows
    // through behind the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    MatchTopBarNavIcon(
                        audioManager  = audioManager,
                        matchManager  = matchManager,
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = GardenPalette.GlassGreenDark.copy(alpha = 0.6f),
                ),
            )
        },
        containerColor = GardenPalette.GrassShadow.copy(alpha = 0f),
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .safeDrawingPadding()
        ) {
            // Composed first in the Box, so it sits beneath the board and every overlay.
            AmbientBackground(Modifier, false)

            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                // The HUD and bottom bar take their natural height, and the board's weight of 1f
                // gives it the remaining space.
                MatchHud(state = uiState)

                // Board
                BoardGameView(
                    gameManager   = matchManager.gameManager,
                    audioManager  = audioManager,
                    autoInitialize = false,
                    lastMoveFrom  = uiState.lastMoveFrom,
                    lastMoveTo    = uiState.lastMoveTo,
                    boardBlurRadius = if (hasOverlay) 12.dp else 0.dp,
                    interactionEnabled = isLocalTurn,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                )

                // Control Bar — singleplayer: on-board chat; network: network chat
                MatchBottomBar(
                    state      = uiState,
                    onSendChat = onSendChat,
                    onLocalChat = if (onSendChat == null) {
                        { text -> matchManager.addLocalChat(text) }
                    } else {
                        // When the caller supplies network chat, local chat is turned off, so only
                        // one chat path is active.
                        null
                    },
                )
            }

            // Win/loss overlay
            uiState.matchResult?.let { result ->
                when (uiState.overlay) {
                    // These overlays are composed only while matchResult is non-null. An overlay
                    // state without a result shows nothing here, although the board stays blurred
                    // and locked.
                    MatchOverlay.VICTORY -> {
                        VictoryOverlay(result, onRematch, onExit)
                    }
                    MatchOverlay.DEFEAT -> {
                        DefeatOverlay(result, onRematch, onExit)
                    }
                    MatchOverlay.NONE -> Unit
                }
            }

            // Online: waiting for opponent's move
            if (uiState.isNetworkMatch &&
                uiState.waitingForOpponent &&
                uiState.overlay == MatchOverlay.NONE
            ) {
                // A translucent scrim shown while a network match waits for the opponent. The
                // board below is already locked, because isLocalTurn is false while waiting.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(GardenPalette.GlassGreenDark.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.TopCenter
                ) {
                    Column(
                        modifier = Modifier.padding(top = 120.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(color = GardenPalette.LeafGreen)
                        Text(
                            "Opponent Moving...",
                            modifier = Modifier.padding(top = 12.dp),
                            color = GardenPalette.LeafGreen,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            // Pass Device Screen
            if (showPassDevice) {
                // Composed after the result overlays and the waiting scrim, so it covers them. The
                // high alpha hides the board from the player handing over the device.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(GardenPalette.GlassGreenDark.copy(alpha = 0.88f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Player 1 is labelled Black and any other id is labelled Gold.
                        Text(
                            text      = if (uiState.currentPlayer == 1) "Black's Turn" else "Gold's Turn",
                            style     = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                            color     = GardenPalette.BrassHighlight,
                            maxLines  = 1,
                            softWrap  = false,
                            overflow  = TextOverflow.Ellipsis,
                        )
                        Text(
                            "Pass the device to the next player",
                            modifier = Modifier.padding(top = 8.dp, bottom = 20.dp),
                            style = MaterialTheme.typography.bodyLarge,
                            color = TextWhite.copy(alpha = 0.85f),
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Only hides the prompt. lastSeenPlayer was already updated when the
                        // prompt appeared, so the same turn does not show it again.
                        PremiumButton("Ready", { showPassDevice = false }, Modifier, 0f)
                    }
                }
            }

            // Menu dialog
            if (uiState.menuVisible) {
                // Composed last in the Box, so the menu sits above every other overlay. Exit here
                // calls onExitHome directly, without the click sound that onExit plays.
                MatchMenuDialog(
                    onDismiss  = { matchManager.showMenu(false) },
                    onRestartMatch = onRematch,
                    onUndo = if (uiState.isNetworkMatch || uiState.isAiMatch) null
                        else {
                            {
                                // Undo is offered only in local two-player matches. A null
                                // callback is passed for AI and network matches, and canUndo comes
                                // from the manager.
                                audioManager.playMenuClick()
                                matchManager.undoLastMove()
                            }
                        },
                    canUndo = uiState.canUndo,
                    onExitHome = onExitHome,
                )
            }
        }
    }
}
