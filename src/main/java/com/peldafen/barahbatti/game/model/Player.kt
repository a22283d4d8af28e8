/*
 * Immutable player record pairing an id and name with a Compose piece color.
 */
package com.peldafen.barahbatti.game.model

import androidx.compose.ui.graphics.Color

data class Player(
    val id: Int,
    val name: String,
    val pieceColor: Color
)
