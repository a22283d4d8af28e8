package com.peldafen.barahbatti

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as MainActivity, lets the splash pass to Home and writes target/home.png.
 * README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashPassesToHomeWithItsFiveButtons() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Play vs Computer").fetchSemanticsNodes().isNotEmpty() }
        listOf("Play vs Computer", "Play with Friend", "WiFi Multiplayer", "How to Play", "Settings")
            .forEach { rule.onNodeWithText(it).assertExists() }
        File("target").mkdirs()
        File("target/home.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
