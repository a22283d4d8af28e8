/*
 * Builds the root composition. The theme wraps a settings holder that is created once. Its
 * settings flow is collected as state, and both the holder and the current settings reach every
 * screen through composition locals. The navigation graph sits inside that scope.
 */
package com.peldafen.barahbatti

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController

import com.peldafen.barahbatti.data.settings.LocalPolishPreferences
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.data.settings.PolishPreferences
import com.peldafen.barahbatti.data.settings.PolishSettings
import com.peldafen.barahbatti.ui.navigation.BarahBattiNavGraph
import com.peldafen.barahbatti.ui.theme.BarahBattiTheme

/**
 * The app's root: the theme, the stored settings provided to every screen, and the navigation
 * graph.
 */
@Composable
fun App() {
    BarahBattiTheme {
        val context = LocalContext.current
        // remember keeps one holder across recompositions, and it is built from the application
        // context rather than the activity.
        val preferences = remember { PolishPreferences(context.applicationContext) }
        // Until the flow first emits, screens see a default PolishSettings().
        val settings by preferences.settings.collectAsState(initial = PolishSettings())
        CompositionLocalProvider(
            LocalPolishPreferences provides preferences,
            LocalPolishSettings provides settings
        ) {
            BarahBattiNavGraph(navController = rememberNavController())
        }
    }
}
