/*
 * Runs the real MainActivity under Robolectric on a fixed 411 by 891 dp screen and checks settings
 * persistence, back navigation, the match sound toggle, the board preview route, the victory
 * overlay and the About screen's drawn board. Nodes are found by visible text or content
 * description. When Compose can reach idle, the helpers wait on the real clock. advanceUntil
 * instead steps a paused main clock, so any test that uses it first sets autoAdvance to false.
 */
package com.peldafen.barahbatti.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.peldafen.barahbatti.MainActivity
import com.peldafen.barahbatti.game.board.BoardGraphBuilder
import com.peldafen.barahbatti.game.model.MatchResult
import com.peldafen.barahbatti.ui.components.match.VictoryOverlay
import com.peldafen.barahbatti.ui.navigation.BarahBattiNavGraph
import com.peldafen.barahbatti.ui.navigation.Routes
import com.peldafen.barahbatti.ui.theme.GardenPalette
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Fetching nodes rather than asserting gives false when nothing matches, so this and described
     * can serve as polling conditions without throwing.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun described(description: String) =
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    /**
     * Fails with a timeout if the text has not appeared within 10,000 ms.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }

    /** For screens whose frame loops keep Compose busy, with the clock driven by hand. */
    private fun advanceUntil(condition: () -> Boolean) {
        // The condition is checked before each step, so one that already holds advances no time;
        // the limit is 100 steps of 100 ms, or 10 s of clock time.
        repeat(100) { if (condition()) return; rule.mainClock.advanceTimeBy(100) }
        throw AssertionError("not reached")
    }

    private fun tap(text: String) {
        val node = rule.onNodeWithText(text)
        // Scrolls only when the screen has some scrollable node, because performScrollTo needs a
        // scrollable ancestor.
        if (rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty()) node.performScrollTo()
        node.performClick()
        rule.waitForIdle()
    }

    private fun systemBack() {
        // Goes through the activity's OnBackPressedDispatcher on the UI thread, so registered back
        // handlers run as they would for a device back press.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** DataStore writes off the main thread: the new value shows once its flow emits. */
    private fun waitUntilShown(check: () -> Unit) = rule.waitUntil(5_000) { runCatching(check).isSuccess }

    /** The About screen's colour halfway along its board picture's edge from node [a] to node [b]. */
    private fun aboutBoardColour(a: Int, b: Int): Int {
        // The body text's window bounds anchor the board picture above it.
        val text = rule.onNodeWithText("digital preservation", substring = true).fetchSemanticsNode().boundsInWindow
        val density = rule.activity.resources.displayMetrics.density
        // The 132 dp board, with 6% padding, is centred in a 160 dp box that ends 18 dp above this text.
        val side = 132 * density
        val left = text.center.x - side / 2 + side * 0.06f
        // The 18 dp gap plus half the 160 dp box gives the box centre; half the board side and its
        // 6% padding then locate the board's inner top-left. At density 1 this is x = centre −
        // 58.08 and y = text.top − 156.08.
        val top = text.top - (18 + 80) * density - side / 2 + side * 0.06f
        val (ax, ay) = BoardGraphBuilder.nodePositions[a]
        val (bx, by) = BoardGraphBuilder.nodePositions[b]
        val view = rule.activity.window.decorView
        // runOnUiThread blocks until the draw finishes, so the bitmap is complete when getPixel
        // reads it.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { rule.runOnUiThread { view.draw(Canvas(it)) } }
        // The node coordinates are scaled by 0.88 of the side (1 − 2 × 0.06), the width inside the
        // padding, and the two ends are averaged to give the edge's midpoint.
        return screen.getPixel((left + (ax + bx) / 2 * side * 0.88f).toInt(), (top + (ay + by) / 2 * side * 0.88f).toInt())
    }

    @Test
    fun settingsChangesSurviveRecreatingTheActivity() {
        waitFor("Settings")
        tap("Settings")
        rule.onNodeWithText("Vibration").assertIsOn()
        tap("Vibration")
        tap("Fast")
        waitUntilShown { rule.onNodeWithText("Vibration").assertIsOff(); rule.onNodeWithText("Fast").assertIsSelected() }
        // Recreating destroys and rebuilds the activity, so the checks that follow can pass only
        // if the choices were stored rather than held in memory.
        rule.activityRule.scenario.recreate()
        waitFor("Vibration")
        waitUntilShown { rule.onNodeWithText("Vibration").assertIsOff(); rule.onNodeWithText("Fast").assertIsSelected() }
        // Music was never touched and stays on, which shows each toggle is stored on its own.
        rule.onNodeWithText("Music").assertIsOn()
        // The settings store outlives this test: put it back.
        tap("Vibration")
        tap("Normal")
        waitUntilShown { rule.onNodeWithText("Vibration").assertIsOn(); rule.onNodeWithText("Normal").assertIsSelected() }
    }

    @Test
    fun matchSoundToggleShowsInSettingsAndSilencesTheNextMatch() {
        waitFor("Play with Friend")
        // The match board's frame loop never lets Compose idle: the clock is driven by hand.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Play with Friend").performClick()
        // The sound button has no text, so it is found by its content description.
        advanceUntil { described("Mute sound") }
        rule.onNodeWithContentDescription("Mute sound").performClick()
        advanceUntil { described("Enable sound") }
        systemBack()
        advanceUntil { shown("Exit to Home") }
        rule.onNodeWithText("Exit to Home").performClick()
        // Also waits for the dialog to go, so the Settings tap reaches the Home screen.
        advanceUntil { shown("Settings") && !shown("Exit to Home") }
        rule.onNodeWithText("Settings").performClick()
        advanceUntil { shown("Sound Effects") }
        // The single mute in the match turned off both stored toggles.
        rule.onNodeWithText("Sound Effects").assertIsOff()
        rule.onNodeWithText("Music").assertIsOff()

        val written = mutableListOf<Int>()
        // Records the size of each AudioTrack write, so any audio played during the next match
        // shows up as an entry.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> written += data.size }
        ShadowAudioTrack.addAudioDataListener(listener)
        systemBack()
        advanceUntil { shown("Play with Friend") && !shown("Sound Effects") }
        rule.onNodeWithText("Play with Friend").performClick()
        advanceUntil { described("Enable sound") }
        // Gives the new match one second of clock time in which any ambience would start writing
        // audio.
        rule.mainClock.advanceTimeBy(1_000)
        ShadowAudioTrack.removeAudioDataListener(listener)
        assertEquals("no ambience with music off", emptyList<Int>(), written)
        // The settings store outlives this test: put it back.
        rule.onNodeWithContentDescription("Enable sound").performClick()
        advanceUntil { described("Mute sound") }
    }

    @Test
    fun howToPlayFromHomeAndBack() {
        waitFor("How to Play")
        tap("How to Play")
        rule.onNodeWithText("Ending a Chain").assertExists()
        tap("Back")
        rule.onNodeWithText("Play vs Computer").assertExists()
        tap("How to Play")
        systemBack()
        rule.onNodeWithText("Play vs Computer").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aboutAndHowToPlayFromSettingsAndBack() {
        waitFor("Settings")
        tap("Settings")
        tap("About")
        rule.onNodeWithText("Sample Games Studio").assertExists()
        // The board picture draws every edge, the first and the cross's 23 to 24 alike.
        assertEquals(listOf(GardenPalette.PrimaryGreen.toArgb(), GardenPalette.PrimaryGreen.toArgb()), listOf(aboutBoardColour(0, 1), aboutBoardColour(23, 24)))
        tap("How to Play")
        rule.onNodeWithText("Capturing").assertExists()
        systemBack()
        rule.onNodeWithText("Sample Games Studio").assertExists()
        // This Back is the icon's content description, not the text button that tap("Back") finds
        // on How to Play.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        tap("How to Play")
        tap("Back")
        rule.onNodeWithText("Animation Speed").assertExists()
        systemBack()
        rule.onNodeWithText("Play vs Computer").assertExists()
    }

    @Test
    fun boardPreviewRouteShowsTheBoardWithItsStatusBar() {
        // App()'s own controller is out of reach: the same graph is given one the test holds.
        lateinit var nav: NavHostController
        rule.mainClock.autoAdvance = false
        // Replaces the activity's content with the navigation graph, capturing a controller the
        // test can drive.
        rule.runOnUiThread { rule.activity.setContent { nav = rememberNavController().also { BarahBattiNavGraph(it) } } }
        // One frame composes the graph and assigns nav before navigate is called.
        rule.mainClock.advanceTimeByFrame()
        rule.runOnUiThread { nav.navigate(Routes.BOARD_PREVIEW) }
        rule.mainClock.advanceTimeBy(3_000)
        rule.onNodeWithText("Black: 12  Gold: 12").assertExists()
        rule.onNodeWithText("Black's Turn").assertExists()
    }

    @Test
    fun victoryShowsTheWinnersOwnStone() {
        rule.mainClock.autoAdvance = false
        // Composes the overlay alone with no-op callbacks, so only its own contents are on screen.
        rule.runOnUiThread { rule.activity.setContent { VictoryOverlay(MatchResult(1, "Player One", 12, 40, 60_000, 40, 12, 2, 3), {}, {}) } }
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithContentDescription("Obsidian player stone").assertExists()
    }
}
