/*
 * Tests undo in MatchManager and the formatting in GameTimer. play taps nodes and calls both
 * completion methods after each tap, so whichever of a move or a jump was started is finished
 * without a board view. Undo is shown to be refused in several cases: with nothing played, against
 * the computer, mid-chain and after a win. Elsewhere it restores stones, turn and statistics.
 */
package com.peldafen.barahbatti.game.session

import androidx.compose.runtime.MutableLongState
import com.peldafen.barahbatti.game.ai.AIController
import com.peldafen.barahbatti.game.ai.Difficulty
import com.peldafen.barahbatti.game.logic.CHAIN_BLACK
import com.peldafen.barahbatti.game.logic.CHAIN_GOLD
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.logic.position
import com.peldafen.barahbatti.game.model.MatchOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchManagerTest {

    private fun MatchManager.play(vararg taps: Int) = taps.forEach {
        gameManager.handleNodeTap(it)
        gameManager.completeMove()
        gameManager.completeCapture()
    }

    @Test
    fun undoIsRefusedWithNothingToUndoInAiMatchesMidChainAndAfterTheEnd() {
        assertFalse(MatchManager(GameManager().apply { initializeGame() }).undoLastMove())
        val ai = MatchManager(GameManager().apply { initializeGame() }, aiController = AIController(Difficulty.EASY))
        ai.play(19, 24)
        // In a match with an AIController, undo is refused even after a move.
        assertFalse(ai.undoLastMove())

        val chain = MatchManager(position(CHAIN_BLACK, CHAIN_GOLD))
        chain.play(13, 24)
        assertTrue(chain.gameState.captureChainActive)
        // Undo is refused while the capture chain is still open.
        assertFalse(chain.undoLastMove())

        val won = MatchManager(position(black = listOf(13), gold = listOf(21)))
        // Jumping Gold's only stone ends the match, with Black credited 1 capture.
        won.play(13, 24)
        assertEquals(MatchOverlay.VICTORY, won.uiState.overlay)
        assertEquals(1 to 1, won.uiState.matchResult?.let { it.winnerId to it.captures })
        assertFalse(won.undoLastMove())
    }

    @Test
    fun undoRestoresThePositionBeforeTheLastTurn() {
        val mm = MatchManager(position(CHAIN_BLACK, CHAIN_GOLD))
        // The stones are copied because playing mutates them in place.
        val before = mm.gameState.allStones.map { it.copy() }
        mm.play(13, 24, 8, 8) // two jumps, then the chain is ended
        // The whole chain counts as one move, and the turn has passed to Gold.
        assertEquals(2 to 1, mm.gameState.currentPlayer to mm.movesPlayed)

        assertTrue(mm.undoLastMove())
        assertEquals(before, mm.gameState.allStones)
        assertEquals(1 to 0, mm.gameState.currentPlayer to mm.movesPlayed)
        // Undo also rolls back the capture statistics, not just the board.
        assertEquals(listOf(0, 0, 0), listOf(mm.capturesCount, mm.multiCapturesCount, mm.longestCaptureChain))
        assertFalse(mm.gameState.captureChainActive)
        mm.play(13) // Black can play again
        assertEquals(13, mm.gameState.selectedStone?.currentNode)
        // With no turn left to undo, canUndo is false again.
        assertFalse(mm.uiState.canUndo)
    }

    @Test
    fun timerFormatsMinutesAndSeconds() {
        val timer = GameTimer()
        // A Kotlin delegated property keeps its state in a field named after the property plus
        // "$delegate", so the elapsed time can be set directly.
        val elapsed = GameTimer::class.java.getDeclaredField("matchElapsedMs\$delegate")
            .apply { isAccessible = true }.get(timer) as MutableLongState
        // Seconds are truncated (59 999 ms gives 00:59), minutes do not roll into hours (one hour
        // gives 60:00), and a negative time shows as 00:00.
        mapOf(0L to "00:00", 59_999L to "00:59", 125_000L to "02:05", 3_600_000L to "60:00", -5_000L to "00:00")
            .forEach { (ms, text) -> elapsed.longValue = ms; assertEquals(text, timer.formatMatchTime()) }
        assertEquals("00:00", timer.formatTurnTime())
    }
}
