/*
 * Starts a match with a null difficulty and hands the exit callback through to MatchScreen.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.runtime.Composable

@Composable
fun FriendScreen(onExitHome: () -> Unit) {
    MatchScreen(difficulty = null, onExitHome = onExitHome)
}
