/*
 * Declares every route of the app as a string key, maps each route to its screen composable and
 * gives that screen callbacks that push, pop or replace entries on the shared back stack held by
 * the NavHostController. Navigation starts at "splash", which replaces itself with "home". From
 * home, the player pushes a match route or a menu route. Match routes leave by rebuilding home,
 * while the menu routes leave by popping. Transitions are set once on the NavHost and overridden
 * only where a route passes its own enter or exit lambda.
 */
package com.peldafen.barahbatti.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.peldafen.barahbatti.ui.animation.defaultFadeEnter
import com.peldafen.barahbatti.ui.animation.defaultFadeExit
import com.peldafen.barahbatti.ui.animation.homeToMatchEnter
import com.peldafen.barahbatti.ui.animation.homeToMatchExit
import com.peldafen.barahbatti.ui.animation.matchToHomePopEnter
import com.peldafen.barahbatti.ui.animation.matchToHomePopExit
import com.peldafen.barahbatti.ui.screens.AboutScreen
import com.peldafen.barahbatti.ui.screens.BoardPreviewScreen
import com.peldafen.barahbatti.ui.screens.FriendScreen
import com.peldafen.barahbatti.ui.screens.HomeScreen
import com.peldafen.barahbatti.ui.screens.HowToPlayScreen
import com.peldafen.barahbatti.ui.screens.SettingsScreen
import com.peldafen.barahbatti.ui.screens.SplashScreen
import com.peldafen.barahbatti.ui.screens.VsComputerScreen
import com.peldafen.barahbatti.ui.screens.WifiScreen

/**
 * App navigation graph, starting at the splash screen.
 *
 * Home → match screens : homeToMatch enter/exit transitions
 * Match screens → Home : navigate back to a fresh Home, clearing the old one
 * Other screens        : default fade transitions
 */
@Composable
fun BarahBattiNavGraph(navController: NavHostController) {
    // No route overrides popEnterTransition or popExitTransition, so every back press, including
    // popBackStack from settings, about and how_to_play, animates with the match-to-home pop
    // transitions rather than the fades.
    NavHost(
        navController = navController,
        startDestination = "splash",
        // Default transitions for all screens
        enterTransition = { defaultFadeEnter() },
        exitTransition = { defaultFadeExit() },
        popEnterTransition = { matchToHomePopEnter() },
        popExitTransition = { matchToHomePopExit() },
    ) {
        // ── Splash ──────────────────────────────────────────────────────────
        composable("splash") {
            SplashScreen(
                onNavigateToHome = {
                    navController.navigate("home") {
                        // Removing "splash" inclusively before pushing "home" leaves the stack as
                        // just [home], so a back press on home never returns to the splash screen.
                        popUpTo("splash") { inclusive = true }
                    }
                },
            )
        }

        // ── Home ─────────────────────────────────────────────────────────────
        composable(
            route = "home",
            enterTransition = { defaultFadeEnter() },
            exitTransition = { homeToMatchExit() },
        ) {
            // The exitTransition above applies whatever the target is, so opening settings or
            // how_to_play also animates home out with homeToMatchExit, while those screens enter
            // with the default fade.
            HomeScreen(
                onPlayVsComputer = {
                    navController.navigate("vs_computer")
                },
                onPlayWithFriend = {
                    navController.navigate("friend")
                },
                onWifiMultiplayer = {
                    navController.navigate("wifi")
                },
                onSettings = {
                    navController.navigate("settings")
                },
                onHowToPlay = {
                    navController.navigate("how_to_play")
                },
            )
        }

        // ── VS Computer ──────────────────────────────────────────────────────
        composable(
            route = "vs_computer",
            enterTransition = { homeToMatchEnter() },
            exitTransition = { matchToHomePopExit() },
        ) {
            // This is a forward navigate rather than a pop, so leaving uses this route's
            // exitTransition together with home's defaultFadeEnter, not the pop transitions.
            VsComputerScreen(
                onExitHome = {
                    navController.navigate("home") {
                        // Example: the stack [home, vs_computer] is popped up to and including
                        // "home", which leaves it empty, and then "home" is pushed, giving [home],
                        // so back on home does not reopen the match.
                        popUpTo("home") { inclusive = true }
                    }
                },
            )
        }

        // ── Play with Friend ─────────────────────────────────────────────────
        composable(
            route = "friend",
            enterTransition = { homeToMatchEnter() },
            exitTransition = { matchToHomePopExit() },
        ) {
            FriendScreen(
                onExitHome = {
                    navController.navigate("home") {
                        // Works like the vs_computer exit: [home, friend] becomes [home].
                        popUpTo("home") { inclusive = true }
                    }
                },
            )
        }

        // ── Online WiFi ──────────────────────────────────────────────────────
        composable(
            route = "wifi",
            enterTransition = { homeToMatchEnter() },
            exitTransition = { matchToHomePopExit() },
        ) {
            WifiScreen(
                onExitHome = {
                    navController.navigate("home") {
                        // Works like the vs_computer exit: [home, wifi] becomes [home].
                        popUpTo("home") { inclusive = true }
                    }
                },
            )
        }

        // ── Board preview ────────────────────────────────────────────────────
        composable(route = "board_preview") {
            // Sets no transitions or callbacks, so it uses the NavHost defaults, and only a system
            // back press leaves it.
            BoardPreviewScreen()
        }

        // ── Settings ─────────────────────────────────────────────────────────
        composable(
            route = "settings",
        ) {
            // Settings pushes about and how_to_play on top of itself, so back presses unwind
            // through it. For example, [home, settings, about, how_to_play] pops one entry per
            // onBack call.
            SettingsScreen(
                onBack = {
                    navController.popBackStack()
                },
                onNavigateToAbout = {
                    navController.navigate("about")
                },
                onNavigateToHowToPlay = {
                    navController.navigate("how_to_play")
                },
            )
        }

        // ── About ──────────────────────────────────────────────────────────
        composable(route = "about") {
            AboutScreen(
                onBack = {
                    navController.popBackStack()
                },
                onHowToPlay = {
                    navController.navigate("how_to_play")
                },
            )
        }

        // ── How to Play ────────────────────────────────────────────────────
        composable(route = "how_to_play") {
            // how_to_play can be pushed from home, settings or about, so popBackStack returns to
            // whichever of those opened it.
            HowToPlayScreen(
                onBack = {
                    navController.popBackStack()
                },
            )
        }
    }
}
