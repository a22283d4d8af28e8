/*
 * Tests the rule objects MoveValidator, CaptureValidator, CaptureEngine, GameRules and
 * VictoryManager. Each is given the GameState plus GameManager's lookup functions as bound
 * references, so every check reads the live board. The position builder and the chain fixtures
 * defined here are shared with GameManagerTest and MatchManagerTest. Positions are set up by
 * placing stones directly and, where a test needs a mid-chain state, by changing stones and flags
 * by hand.
 */
package com.peldafen.barahbatti.game.logic

import com.peldafen.barahbatti.game.model.Stone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game with Black's stones (ids 0..) and Gold's (ids 100..) on the given nodes, [toMove] to play. */
internal fun position(black: List<Int>, gold: List<Int>, toMove: Int = 1) = GameManager().apply {
    // initializeGame sets the rest of the state first; clearStones then empties the board so only
    // the listed stones exist.
    initializeGame()
    state.clearStones()
    // Ids follow list order: CHAIN_BLACK puts Black id 0 on 13 and id 1 on 5.
    black.forEachIndexed { i, node -> state.playerOneStones.add(Stone(i, 1, node)) }
    // Starting Gold at 100 keeps its ids apart from Black's for any list under 100 stones, so id
    // lookups cannot confuse the sides.
    gold.forEachIndexed { i, node -> state.playerTwoStones.add(Stone(100 + i, 2, node)) }
    state.currentPlayer = toMove
}

/** Black 13 can jump 21 to 24, then 16 to 8, then 9 to 10; Gold 0 is out of reach. */
internal val CHAIN_BLACK = listOf(13, 5)
/**
 * Gold ids are 100 on 21, 101 on 16, 102 on 9 and 103 on 0, so the first jump captures 100.
 */
internal val CHAIN_GOLD = listOf(21, 16, 9, 0)

// BoardData logs through android.util.Log, so these run under Robolectric.
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun moveValidatorChecksSourceOwnerAdjacencyAndOccupancy() {
        val gm = GameManager().apply { initializeGame() }
        // A bound reference keeps the validator reading this game's occupancy rather than a copy.
        val occupied = gm::isNodeOccupied
        assertEquals(Move(19, 24, 1), MoveValidator.validate(19, 24, 1, gm.state, occupied))
        assertNull("wrong owner", MoveValidator.validate(19, 24, 2, gm.state, occupied))
        // Node 20 holds one of Black's own opening stones.
        assertNull("occupied", MoveValidator.validate(19, 20, 1, gm.state, occupied))
        assertNull("empty source", MoveValidator.validate(24, 19, 1, gm.state, occupied))
        val lone = position(black = listOf(19), gold = listOf(0))
        // With only two stones on the board, 21 is empty, so the refusal can only come from
        // adjacency.
        assertNull("not adjacent", MoveValidator.validate(19, 21, 1, lone.state, lone::isNodeOccupied))
    }

    @Test
    fun captureValidatorNeedsAnAdjacentEnemyAndAnEmptyLandingInLine() {
        val gm = position(black = listOf(23, 16), gold = listOf(24, 20))
        fun validate(from: Int, jumped: Int, landing: Int, player: Int = 1) =
            CaptureValidator.validate(from, jumped, landing, player, gm.state, gm::getStoneAtNode, gm::isNodeOccupied)
        // The attacker is Black id 0 on 23, the captured stone Gold id 100 on 24, and it lands on
        // 19.
        assertEquals(Capture(0, 100, 23, 24, 19), validate(23, 24, 19))
        assertNull("not in line", validate(23, 24, 17))
        // Node 20 holds Gold, so there is nowhere to land.
        assertNull("landing occupied", validate(16, 24, 20))
        assertNull("own stone jumped", validate(16, 23, 22))
        // Node 20 is Gold, but it does not touch 16.
        assertNull("not adjacent", validate(16, 20, 12))
        assertNull("wrong owner", validate(23, 24, 19, player = 2))
    }

    @Test
    fun captureEngineFindsJumpsAndChainsKeepOnlyCaptures() {
        val gm = position(CHAIN_BLACK, CHAIN_GOLD)
        val s = gm.state
        val attacker = s.playerOneStones[0]
        assertEquals(listOf(Capture(0, 100, 13, 21, 24)), CaptureEngine.findCapturesForStone(attacker, s, gm::getStoneAtNode, gm::isNodeOccupied))
        assertTrue(GameRules.playerHasCapturesAvailable(1, s, gm::getStoneAtNode, gm::isNodeOccupied))
        assertFalse(GameRules.playerHasCapturesAvailable(2, s, gm::getStoneAtNode, gm::isNodeOccupied))

        val legal = GameRules.legalDestinationsForStone(attacker, s, gm::getStoneAtNode, gm::isNodeOccupied, gm::getPossibleMoves)
        // Outside a chain, the plain steps 12 and 14 stay legal next to the jump, so captures are
        // not forced.
        assertEquals(listOf(12, 14, 24), legal.destinations)
        assertEquals(ResolvedActionType.CAPTURE, GameRules.resolveActionForDestination(attacker, 24, s, gm::getStoneAtNode, gm::isNodeOccupied, gm::getPossibleMoves).first)
        // A plain step resolves with no capture attached.
        assertEquals(ResolvedActionType.NORMAL_MOVE to null, GameRules.resolveActionForDestination(attacker, 12, s, gm::getStoneAtNode, gm::isNodeOccupied, gm::getPossibleMoves))

        // After the first jump the stone at 24 can go on over 16, and in a chain only jumps remain.
        attacker.currentNode = 24
        // The first jump is reproduced by hand: the attacker is moved to 24, its victim is killed,
        // and the chain flag is set.
        s.playerTwoStones[0].isAlive = false
        s.setCaptureChainActive(true)
        assertEquals(listOf(8), GameRules.legalDestinationsForStone(attacker, s, gm::getStoneAtNode, gm::isNodeOccupied, gm::getPossibleMoves).destinations)
    }

    @Test
    fun victoryWhenTheOpponentHasNoStonesOrNoLegalTurn() {
        // Gold's corner stone is hemmed in: every neighbour is Black and every jump lands on Black.
        val blocked = position(black = listOf(1, 7, 8, 2, 6, 16), gold = listOf(0), toMove = 2)
        // Gold is to move with no step or jump, so Black wins by NO_LEGAL_MOVES, with winner 1 and
        // loser 2.
        assertEquals(WinnerResult(1, 2, VictoryReason.NO_LEGAL_MOVES), VictoryManager.checkWinner(blocked.state, 1))
        assertEquals(WinnerResult(1, 2, VictoryReason.NO_LEGAL_MOVES), VictoryManager.checkBlockedPlayer(blocked.state, 2))
        // Black still has moves, so nothing is reported for Black.
        assertNull(VictoryManager.checkBlockedPlayer(blocked.state, 1))
        blocked.state.currentPlayer = 1
        assertNull("blocked check waits for the opponent's turn", VictoryManager.checkWinner(blocked.state, 1))

        blocked.state.playerTwoStones[0].isAlive = false
        // Running out of stones is reported even though it is now Black's turn, unlike the blocked
        // check.
        assertEquals(WinnerResult(1, 2, VictoryReason.NO_PIECES), VictoryManager.checkWinner(blocked.state, 1))
        // The opening position has no winner.
        assertNull(VictoryManager.checkWinner(GameManager().apply { initializeGame() }.state, 1))
    }
}
