package com.peldafen.barahbatti.game

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.peldafen.barahbatti.MainActivity
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.board.BoardMetrics
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Home → Play with Friend: a pass-and-play match driven by taps on the board and the controls.
 * It runs at Robolectric's default screen size: on a large one (w411dp-h891dp) Compose never gets
 * idle here once the chat dialog with its text field is open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendMatchTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Taps the board where BoardMetrics draws [node], then lets any animation finish. */
    private fun tap(node: Int) {
        val board = rule.onNodeWithTag("board")
        val size = board.fetchSemanticsNode().size
        val center = BoardMetrics(Size(size.width.toFloat(), size.height.toFloat())).centerOf(BoardData.nodeById(node)!!)
        board.performTouchInput { click(center) }
        rule.mainClock.advanceTimeBy(1500)
    }

    private fun press(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun passAndPlayMoveCaptureChatUndoAndExit() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Play with Friend").fetchSemanticsNodes().isNotEmpty() }
        // The match clock ticks for ever, so from here the test moves the clock itself.
        rule.mainClock.autoAdvance = false
        press("Play with Friend")
        shows("Player One", "Black Remaining: 12", "Player Two", "Gold Remaining: 12", "Black Turn", "Turn 1")

        tap(19) // Black selects, then steps into the empty centre
        tap(24)
        shows("Gold's Turn", "Turn 2")
        press("Ready")
        tap(23) // Gold jumps the centre stone and lands on 19
        tap(19)
        shows("Black Remaining: 11", "Black's Turn", "Turn 3")
        press("Ready")

        rule.onNodeWithContentDescription("Chat").performClick()
        rule.mainClock.advanceTimeBy(500)
        press("Send") // empty: nothing is sent
        rule.onAllNodesWithText("Player One:", substring = true).assertCountEquals(0)
        rule.onNode(hasSetTextAction()).performTextInput("gg")
        press("Send")
        shows("Player One: gg")
        press("Close")

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() } // opens the menu
        rule.mainClock.advanceTimeBy(500)
        press("Undo Last Move")
        shows("Black Remaining: 12", "Gold's Turn", "Turn 2")
        press("Exit to Home")
        rule.mainClock.advanceTimeBy(2000)
        shows("Play with Friend")
    }
}
