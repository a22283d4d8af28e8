/*
 * Drives the real main activity under Robolectric through a match against the computer. It opens
 * and backs out of the difficulty dialog, picks Medium and checks the in-match back menu. It then
 * stops and resumes the activity to show that the match clock skips stopped time, and finally
 * plays Black 19 to 24 by touch and waits for the computer's reply. The helpers poll semantics
 * text while stepping the compose main clock by hand. Taps land on node centres that BoardMetrics
 * computes from the board node's own size.
 */
package com.peldafen.barahbatti.game.ai

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.peldafen.barahbatti.MainActivity
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.board.BoardMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class VsComputerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * onAllNodesWithText tolerates zero or several matches, so this answers yes or no instead of
     * throwing the way onNodeWithText would.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // The board's frame loop keeps Compose busy, so the clock is advanced by hand.
    private fun until(cond: () -> Boolean) {
        // The wall-clock cap makes check throw after a minute, so a condition that never comes
        // fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 60_000
        // Each pass moves virtual time 50 ms and then gives other threads 5 ms of real time before
        // the condition is checked again.
        while (!cond()) { check(System.currentTimeMillis() < end); rule.mainClock.advanceTimeBy(50); Thread.sleep(5) }
    }

    /**
     * The back press is dispatched on the UI thread, the thread the activity's dispatcher runs on.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    private fun tap(node: Int) = rule.onNodeWithTag("board").performTouchInput {
        // Click positions are relative to the board node, so the metrics are built from that
        // node's width and height in pixels.
        click(BoardMetrics(Size(width.toFloat(), height.toFloat())).centerOf(BoardData.nodes[node]))
    }

    private fun matchSeconds(): Int {
        rule.mainClock.advanceTimeBy(200)
        // Advancing 200 ms first lets the label recompose, then the first text of the node
        // containing "Match " is read.
        val text = rule.onNodeWithText("Match ", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text][0].text
        // The last five characters are "MM:SS", so "Match 02:05" gives 2 * 60 + 5 = 125 seconds.
        return text.takeLast(5).split(":").let { (m, s) -> m.toInt() * 60 + s.toInt() }
    }

    @Test
    fun pickMediumPlayAMoveAndTheComputerAnswersWithALegalTurn() {
        until { shown("Play vs Computer") }
        rule.onNodeWithText("Play vs Computer").performClick()
        until { shown("Choose Difficulty") }
        back()
        // Both halves are needed, because the menu entry may still be visible under the dialog
        // while it closes.
        until { shown("Play vs Computer") && !shown("Choose Difficulty") }
        rule.onNodeWithText("Play vs Computer").performClick()
        until { shown("Medium") }
        // From here the compose clock moves only when until or matchSeconds advance it, so the
        // match clock's readings are under the test's control.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Medium").performClick()
        until { shown("Your Turn") }

        back()
        until { shown("Restart Match") }
        // Undo is not offered in a match against the computer.
        assertFalse(shown("Undo Last Move"))
        back()

        // The match clock does not count the time the activity spends stopped.
        val before = matchSeconds()
        // CREATED takes the activity through onStop. After five real seconds it is resumed, and an
        // increase under 3 s leaves room for the 200 ms advances.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        Thread.sleep(5_000)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(matchSeconds() - before < 3)

        tap(19)
        tap(24)
        until { shown("Computer Thinking...") }
        // "Turn 3" appears only after the computer has finished its answer to Black's move, which
        // was turn 1.
        until { shown("Turn 3") && !shown("Computer Thinking...") }
        // Gold's only turns: 18 steps to 19, or 23 jumps Black on 24 and lands on 19.
        val occupant = BoardData.nodes.map { it.occupiedBy }
        assertEquals(2, occupant[19])
        // Because && binds before ||, this reads as: either 18 emptied by a step, or both 23 and
        // the captured Black on 24 emptied by a jump.
        assertTrue(occupant[18] == null || occupant[23] == null && occupant[24] == null)
    }
}
