/*
 * Route name strings for each navigation destination, kept as compile-time constants so every
 * caller shares one spelling.
 */
package com.peldafen.barahbatti.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val HOME = "home"
    const val VS_COMPUTER = "vs_computer"
    const val FRIEND = "friend"
    const val WIFI = "wifi"
    const val BOARD_PREVIEW = "board_preview"
    const val SETTINGS = "settings"
    const val HOW_TO_PLAY = "how_to_play"
    const val ABOUT = "about"
}
