package com.peldafen.barahbatti

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as MainActivity, lets the splash pass to Home and writes target/home.png.
 * README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashPassesToHomeWithItsFiveButtons() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Play vs Computer").fetchSemanticsNodes().isNotEmpty() }
        listOf("Play vs Computer", "Play with Friend", "WiFi Multiplayer", "How to Play", "Settings")
            .forEach { rule.onNodeWithText(it).assertExists() }
        File("target").mkdirs()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The splash is popped, so Back on Home leaves the app.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(rule.activity.isFinishing)
    }
}
