/*
 * Shows one status row for a game state: the turn label on the left and each side's living stone
 * count on the right, read from the state on every recomposition.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Whose turn it is and the stones each player has left.
 */
@Composable
fun GameStatusBar(state: GameState) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Player 1 shows as Black, and any other value, not only 2, reads as Gold's turn.
        Text(
            text = if (state.currentPlayer == 1) "Black's Turn" else "Gold's Turn",
            color = TextWhite,
            style = MaterialTheme.typography.titleMedium
        )
        // Counts come from aliveStoneCount, with player id 1 for Black and 2 for Gold.
        Text(
            text = "Black: ${state.aliveStoneCount(1)}  Gold: ${state.aliveStoneCount(2)}",
            color = TextWhite,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
