/*
 * Runs the app as host on screen against a second WifiSessionController that joins in the same
 * process. The test denies and then grants permissions, hosts, cancels, hosts again and connects
 * the guest. The host then moves on screen, the guest's jump is applied by the host, and a guest
 * that leaves and rejoins finds the same position. The helpers settle the looper and compose clock
 * together in 16 ms frames, poll conditions with waitUntil, and tap by computing node centres from
 * the board node's measured size.
 */
package com.peldafen.barahbatti.game.network

import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.peldafen.barahbatti.MainActivity
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.board.BoardMetrics
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

/** The app hosts on screen; a second WifiSessionController in the same process joins through the Nearby stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class WifiMatchTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Runs the looper and the compose clock a few frames (the match clock never lets compose idle by itself). */
    private fun settle() = repeat(10) {
        // Looper time and compose frames advance together, so callbacks and recomposition move in
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        rule.mainClock.advanceTimeByFrame()
    }

    /**
     * waitUntil gives up after 10 s of real time, settling before each check of the condition.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { settle(); condition() }

    private fun untilText(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        untilText(text)
        rule.onNodeWithText(text).performClick()
    }

    private fun tapNode(id: Int) {
        val board = rule.onNodeWithTag("board")
        val size = board.fetchSemanticsNode().size
        // The semantics size is in pixels, the same space performTouchInput clicks in.
        val center = BoardMetrics(Size(size.width.toFloat(), size.height.toFloat())).centerOf(BoardData.nodes[id])
        board.performTouchInput { click(center) }
    }

    private fun WifiSessionController.joinTheHost(beforeConnect: (DiscoveredHost) -> Unit = {}) {
        beginJoin(MainScope())
        until { discoveredHosts.isNotEmpty() }
        // beforeConnect sees the found host before joining; the test uses it to check that the
        // room code is on the host's screen.
        beforeConnect(discoveredHosts.single())
        joinHost(discoveredHosts.single())
        until { phase == WifiScreenPhase.MATCH }
    }

    @Test
    fun hostOnScreenPlaysAGuestThatJoinsLeavesAndComesBack() {
        click("WiFi Multiplayer")
        click("Create Game")
        val request = shadowOf(rule.activity).lastRequestedPermission
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        // Answering the last permission request with every permission denied drives the activity's
        // failure path.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        untilText("Permissions required for Nearby play")
        // After granting, Create Game succeeds and reaches the lobby.
        shadowOf(rule.activity.application).grantPermissions(*request.requestedPermissions)
        click("Create Game")
        untilText("Players: 1/2")
        rule.onNodeWithText("Cancel Hosting").assertIsDisplayed().performClick()
        click("Create Game")
        untilText("Players: 1/2")

        // ShadowBuild.setModel sets Build.MODEL, so the guest controller created next presents
        // that model as its name, which the host screen shows at 614.
        ShadowBuild.setModel("Guest Phone")
        val guest = WifiSessionController(rule.activity)
        guest.joinTheHost { rule.onNodeWithText(it.roomCode).assertExists() }
        // From here compose frames advance only through settle.
        rule.mainClock.autoAdvance = false
        untilText("Guest Phone")
        val match = guest.matchManager!!
        // The guest sees Black under the host's device name, which is the Robolectric default
        // model.
        assertEquals("robolectric", match.uiState.blackProfile.name)

        // The host (Black) moves 20 -> 24 on screen; the guest has no board view to end its animation.
        tapNode(20)
        tapNode(24)
        // The guest has no board view to finish its animation, so completeMove is called once the
        // move is pending.
        until { match.gameState.animatingMove != null }
        match.gameManager.completeMove()
        assertEquals(24, match.gameState.allStones.single { it.id == 8 }.currentNode)
        untilText("Opponent Moving...")

        // The guest jumps 16 over 24 to 20: the intent goes to the host, which applies and broadcasts it.
        match.gameManager.handleNodeTap(16)
        match.gameManager.handleNodeTap(20)
        // The host screen shows the capture first, because the host applies the intent and then
        // broadcasts it.
        untilText("Black Remaining: 11")
        until { match.gameState.animatingCapture != null }
        match.gameManager.completeCapture()
        assertEquals(11, match.gameState.aliveStoneCount(1))

        // The guest goes away; Wait Again re-advertises and the returning guest resumes the same match.
        guest.cleanup()
        click("Wait Again")
        guest.joinTheHost()
        // The rejoining guest receives the host's position, still missing one Black stone.
        assertEquals(11, guest.matchManager!!.gameState.aliveStoneCount(1))
        until { rule.onAllNodesWithText("Opponent Disconnected").fetchSemanticsNodes().isEmpty() }
        untilText("Black Remaining: 11")
        guest.cleanup()
    }
}
