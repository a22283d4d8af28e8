/*
 * Exercises GameManager's tap handling on the opening position and on the shared chain position.
 * The tests cover which taps select, move or count as invalid, how input locks while a move is
 * pending completion, and how a capture chain keeps one stone until that stone is tapped again.
 * The MatchListener receives one TurnEvent per finished turn: after completeMove for a step, and
 * only when the chain ends for captures.
 */
package com.peldafen.barahbatti.game.logic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameManagerTest {

    @Test
    fun tapsSelectMoveAndCountInvalidOnes() {
        val gm = GameManager().apply { initializeGame() }
        val s = gm.state
        val turns = mutableListOf<TurnEvent>()
        gm.matchListener = MatchListener { turns += it }
        assertEquals(12 to 12, s.aliveStoneCount(1) to s.aliveStoneCount(2))

        gm.handleNodeTap(17) // Gold's stone on Black's turn
        // With nothing selected, an empty node is an invalid tap, just like an opponent's stone.
        gm.handleNodeTap(24) // empty, nothing selected
        assertEquals(2, s.invalidTapCount)
        assertNull(s.selectedStone)

        gm.handleNodeTap(19)
        assertEquals(19, s.selectedStone?.currentNode)
        // At the start, the stone on 19 has exactly one open neighbour.
        assertEquals(listOf(24), s.possibleMoves.toList())
        gm.handleNodeTap(19) // the selected stone again: no change, not invalid
        assertEquals(19 to 2, s.selectedStone?.currentNode to s.invalidTapCount)

        gm.handleNodeTap(24)
        // The board stays locked until completeMove, which the board's animation would normally
        // call.
        assertTrue(s.isInputLocked)
        gm.handleNodeTap(23) // while the stone is moving
        assertEquals(3, s.invalidTapCount)
        gm.completeMove()
        // Id 11 is the stone initializeGame puts on 19.
        assertEquals(24, s.allStones.single { it.id == 11 }.currentNode)
        assertEquals(listOf(TurnEvent(1, 19, 24, false, 0)), turns)
        assertEquals(Triple(2, 2, 24), Triple(s.currentPlayer, s.turnNumber, s.lastMoveTo))
    }

    @Test
    fun captureChainGoesOnWithTheSameStoneUntilItIsTapped() {
        val gm = position(CHAIN_BLACK, CHAIN_GOLD)
        val s = gm.state
        val turns = mutableListOf<TurnEvent>()
        gm.matchListener = MatchListener { turns += it }

        gm.handleNodeTap(13)
        gm.handleNodeTap(24)
        gm.completeCapture()
        assertTrue(s.captureChainActive)
        assertEquals(24, s.selectedStone?.currentNode)
        // Landing on 24, the stone's only jump goes over 16 to 8, and a chain offers no plain
        // steps.
        assertEquals(listOf(8), s.possibleMoves.toList())
        gm.handleNodeTap(5)  // another own stone
        gm.handleNodeTap(12) // a plain step
        assertEquals(2, s.invalidTapCount)
        // No event fires mid-chain, because the turn is not over yet.
        assertTrue(turns.isEmpty())

        gm.handleNodeTap(8)
        gm.completeCapture()
        assertEquals(listOf(10), s.possibleMoves.toList())
        gm.handleNodeTap(8) // the active stone ends the chain and the turn
        // The single event spans the whole chain: from 13 to its last landing 8, flagged true with
        // 2 captures.
        assertEquals(listOf(TurnEvent(1, 13, 8, true, 2)), turns)
        assertEquals(2, s.currentPlayer)
        // The captured stones on 21 and 16 are gone; 9 survives because the chain was ended before
        // that jump.
        assertEquals(listOf(9, 0), s.playerTwoStones.filter { it.isAlive }.map { it.currentNode })
    }
}
