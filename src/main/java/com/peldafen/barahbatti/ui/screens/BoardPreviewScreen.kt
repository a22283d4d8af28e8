/*
 * Hosts one game board beside a live status bar. A single remembered GameManager feeds both the
 * status bar and BoardGameView. A remembered AudioManager is passed to the board and released when
 * the screen leaves composition.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.audio.AudioManager
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.board.BoardGameView
import com.peldafen.barahbatti.game.board.GameStatusBar
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.ui.theme.BackgroundDark

/**
 * Shows the board with a status bar for [BoardGameView].
 */
@Composable
fun BoardPreviewScreen() {
    val context = LocalContext.current
    // remember keeps the same GameManager across recompositions, so board moves and the status bar
    // read one shared state. A fresh one is made only when the screen enters composition again.
    val gameManager = remember { GameManager() }
    val audioManager = remember { AudioManager(context) }
    // Keyed on Unit, this runs once per entry into composition, and its onDispose releases the
    // audio manager when the screen is removed.
    DisposableEffect(Unit) {
        onDispose { audioManager.release() }
    }
    LaunchedEffect(Unit) {
        BoardData.nodes.size // trigger lazy init
    }
    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GameStatusBar(gameManager.state)
        // weight(1f) gives the board all the height left below the status bar in the column.
        BoardGameView(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 24.dp, vertical = 8.dp),
            gameManager = gameManager,
            audioManager = audioManager
        )
    }
}
