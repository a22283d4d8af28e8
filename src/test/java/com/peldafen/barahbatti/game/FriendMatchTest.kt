package com.peldafen.barahbatti.game

import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.hypot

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

    /** The screen as drawn now. */
    private fun screen(): Bitmap {
        val view = rule.activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { rule.runOnUiThread { view.draw(Canvas(it)) } }
    }

    /** The pixels from a third of a stone's width to a third beyond it around [node] that differ between two screens. */
    private fun changedAround(node: Int, before: Bitmap, after: Bitmap): Int {
        val board = rule.onNodeWithTag("board").fetchSemanticsNode()
        val metrics = BoardMetrics(Size(board.size.width.toFloat(), board.size.height.toFloat()))
        val c = board.boundsInWindow.topLeft + metrics.centerOf(BoardData.nodeById(node)!!)
        val stone = metrics.innerSize * BoardMetrics.STONE_DIAMETER_RATIO
        var changed = 0
        for (x in (c.x - 2 * stone).toInt()..(c.x + 2 * stone).toInt()) for (y in (c.y - 2 * stone).toInt()..(c.y + 2 * stone).toInt()) {
            if (hypot(x + 0.5f - c.x, y + 0.5f - c.y) in stone / 3..stone * 4 / 3 && before.getPixel(x, y) != after.getPixel(x, y)) changed++
        }
        return changed
    }

    private fun shows(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun passAndPlayMoveCaptureChatUndoAndExit() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Play with Friend").fetchSemanticsNodes().isNotEmpty() }
        // The match clock ticks for ever, so from here the test moves the clock itself.
        rule.mainClock.autoAdvance = false
        press("Play with Friend")
        shows("Player One", "Black Remaining: 12", "Player Two", "Gold Remaining: 12", "Black Turn", "Turn 1")
        rule.mainClock.advanceTimeBy(3000) // the stones' entry
        val emptyCentre = screen()

        tap(19) // Black selects, then steps into the empty centre
        tap(24)
        shows("Gold's Turn", "Turn 2")
        press("Ready")
        tap(23) // Gold jumps the centre stone and lands on 19
        tap(19)
        shows("Black Remaining: 11", "Black's Turn", "Turn 3")
        press("Ready")
        rule.mainClock.advanceTimeBy(4000) // the last move's highlight fades
        assertEquals("the capture's leaf burst is gone from the centre", 0, changedAround(24, emptyCentre, screen()))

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
