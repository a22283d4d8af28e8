/*
 * Tests the computer opponent, from listing moves up to a full AI turn inside a match. Each case
 * first builds a position with the place helper, which empties the board and puts numbered stones
 * on chosen nodes. The move generator, the evaluator, both searches and the controller are then
 * checked against that position. The last test keeps a coroutine finishing animations, so the
 * match manager's AI turns can complete.
 */
package com.peldafen.barahbatti.game.ai

import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.model.Stone
import com.peldafen.barahbatti.game.session.MatchManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Nodes: rings 0-7, 8-15, 16-23 (clockwise from top left), 24 the centre. Black ids 0.., Gold 100.. */
@RunWith(RobolectricTestRunner::class)
class AITest {
    /**
     * Stone ids follow list order, from 0 for Black and from 100 for Gold. That is why captured
     * ids 1 and 3 are the Black stones on 15 and 13. Gold moves unless toMove says otherwise.
     */
    private fun GameState.place(black: List<Int>, gold: List<Int>, toMove: Int = 2) = apply {
        clearStones()
        black.forEachIndexed { i, n -> playerOneStones.add(Stone(i, 1, n)) }
        gold.forEachIndexed { i, n -> playerTwoStones.add(Stone(100 + i, 2, n)) }
        currentPlayer = toMove
    }

    // Gold at 8 can step to 0, 9, 16, take 15 landing on 14, or go on over 13 to 12 (where 4 takes it back).
    private fun chainPosition() = GameState().place(black = listOf(4, 15, 24, 13), gold = listOf(8))

    @Test
    fun moveGeneratorListsStepsCapturesAndChains() {
        val s = chainPosition()
        // Each turn is reduced to its path, captured ids and capture flag, so the set comparison
        // ignores any other fields.
        val turns = MoveGenerator.generateTurns(s, 2).map { Triple(it.path, it.capturedStoneIds, it.isCapture) }
        assertEquals(
            setOf(
                Triple(listOf(0), emptyList(), false), Triple(listOf(9), emptyList(), false),
                Triple(listOf(16), emptyList(), false), Triple(listOf(14), listOf(1), true),
                Triple(listOf(14, 12), listOf(1, 3), true),
            ),
            turns.toSet(),
        )
        // No turn may appear twice in the list.
        assertEquals(turns.size, turns.toSet().size)
        // Applying the two-jump chain leaves Gold on 12, takes Black from four stones to two and
        // passes the turn to player 1.
        MoveGenerator.applyTurn(s, MoveGenerator.generateTurns(s, 2).first { it.path.size == 2 }, 2)
        assertEquals(listOf(12, 2), listOf(s.playerTwoStones[0].currentNode, s.aliveStoneCount(1)))
        assertEquals(1, s.currentPlayer)

        // Gold at 0 is hemmed in by 1, 7, 8 with 2, 6, 16 behind them.
        val blocked = GameState().place(black = listOf(1, 7, 8, 2, 6, 16), gold = listOf(0))
        // Every neighbour of Gold is taken and every jump would land on an occupied node, so Gold
        // has no turn, while Black still has one.
        assertFalse(MoveGenerator.hasLegalTurn(blocked, 2))
        assertTrue(MoveGenerator.hasLegalTurn(blocked, 1))
    }

    @Test
    fun evaluatorFavoursTheSideAheadAndSearchesAgree() {
        val s = chainPosition()
        // The score is from the given player's side. With four Black stones against one Gold, the
        // position rates positive for Black and negative for Gold.
        assertTrue(BoardEvaluator.evaluate(s, 1) > 0)
        assertTrue(BoardEvaluator.evaluate(s, 2) < 0)
        val noGold = GameState().place(black = listOf(4), gold = emptyList())
        // With no Gold stones left, the evaluator returns the fixed win and lose scores instead of
        // a material count.
        assertEquals(BoardEvaluator.WIN_SCORE, BoardEvaluator.evaluate(noGold, 1))
        assertEquals(BoardEvaluator.LOSE_SCORE, BoardEvaluator.evaluate(noGold, 2))

        // At the same depth, plain minimax and alpha-beta must pick the same root move.
        val depth = Difficulty.MEDIUM.searchDepth(5)
        assertEquals(
            MiniMax.searchAtRoot(s, depth, 2, NodeCounter()).first,
            AlphaBeta.searchAtRoot(s, depth, 2, NodeCounter()).first,
        )
    }

    @Test
    fun chooseMoveIsLegalLeavesTheStateAloneAndTakesCapturesAtHardAndMaster() = runBlocking {
        for (d in Difficulty.entries) {
            val s = chainPosition()
            // Copies of every stone, plus the side to move, are taken before the search to show
            // that chooseMove leaves the explored state as it found it.
            val before = s.allStones.map { it.copy() } to s.currentPlayer
            val move = AIController(d).chooseMove(s).move!!
            assertTrue("$d $move", move in MoveGenerator.generateTurns(s, 2))
            assertEquals(before, s.allStones to s.currentPlayer)
            // Only Hard and Master must capture here; the lower levels may pick any legal turn.
            if (d == Difficulty.HARD || d == Difficulty.MASTER) assertTrue("$d $move", move.isCapture)
        }
    }

    @Test
    fun matchManagerPlaysTheAiTurnThroughGameManagerAndEndsTheMatch() = runBlocking {
        fun manager() = MatchManager(aiController = AIController(Difficulty.HARD), difficultyLabel = "Hard")
        val mm = manager()
        // Stands in for BoardGameView, which ends each move and capture animation.
        val board = launch {
            while (true) {
                mm.gameManager.run { if (state.animatingCapture != null) completeCapture(); if (state.animatingMove != null) completeMove() }
                delay(10)
            }
        }
        // Hard stops after one capture (the chain would lose its last stone), so the chain is ended and the turn handed back.
        mm.gameState.place(black = listOf(4, 15, 24, 13), gold = listOf(8))
        mm.playAiTurn()
        // After the single capture, Black has three stones, Gold stands on 14 and player 1 is to
        // move.
        assertEquals(listOf(1, 3, 14), listOf(mm.gameState.currentPlayer, mm.gameState.aliveStoneCount(1), mm.gameState.playerTwoStones[0].currentNode))
        assertFalse(mm.gameState.captureChainActive || mm.uiState.aiThinking)
        // Undo reports false after this AI turn.
        assertFalse(mm.undoLastMove())

        // Gold at 1 takes Black's last stone: defeat, with the difficulty in the result.
        mm.gameState.place(black = listOf(9), gold = listOf(1))
        mm.playAiTurn()
        assertEquals(MatchOverlay.DEFEAT, mm.uiState.overlay)
        // Gold, player 2, wins. Moves and captures each read 2: one of each in this position and
        // one in the earlier one, because place changes only the stones and the turn on the same
        // manager.
        assertEquals(listOf(2, 2, 2), mm.uiState.matchResult!!.run { listOf(winnerId, movesPlayed, captures) })
        assertEquals("Hard", mm.uiState.matchResult!!.difficultyLabel)
        // The blocked match below needs no animation driver, because Gold has no move to animate.
        board.cancel()

        // A Gold with no legal turn loses.
        val blocked = manager()
        blocked.gameState.place(black = listOf(1, 7, 8, 2, 6, 16), gold = listOf(0))
        // Gold to move with no legal turn ends the match at once as a win for Black.
        blocked.playAiTurn()
        assertEquals(MatchOverlay.VICTORY, blocked.uiState.overlay)
        assertEquals(1, blocked.uiState.matchResult!!.winnerId)
    }
}
