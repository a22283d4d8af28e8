/*
 * Builds a fixed dark Material 3 scheme from the color constants and applies it, with the app
 * typography, to all content. It also tints the system bars to match the garden.
 */
package com.peldafen.barahbatti.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val BarahBattiColorScheme = darkColorScheme(
    primary = PrimaryGold,
    onPrimary = BackgroundDark,
    secondary = SecondaryBrown,
    onSecondary = TextWhite,
    tertiary = AccentGold,
    onTertiary = BackgroundDark,
    background = BackgroundDark,
    onBackground = TextWhite,
    surface = SurfaceDark,
    onSurface = TextWhite,
    error = ErrorRed,
    onError = TextWhite
)

@Composable
fun BarahBattiTheme(
    content: @Composable () -> Unit
) {
    // The same scheme is used on every device; no dynamic or light variant is chosen.
    val colorScheme = BarahBattiColorScheme

    val view = LocalView.current
    // Previews run in edit mode without a real Activity window, so bar styling is skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw.
            val window = (view.context as Activity).window
            window.statusBarColor = GardenPalette.GrassShadow.toArgb()
            window.navigationBarColor = GardenPalette.GrassShadow.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = true
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = BarahBattiTypography,
        content = content
    )
}
