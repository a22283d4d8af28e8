/*
 * Groups the garden-themed colors in one object so callers reach them as GardenPalette members.
 */
package com.peldafen.barahbatti.ui.theme

import androidx.compose.ui.graphics.Color

object GardenPalette {
    val PrimaryGreen = Color(0xFF3B7D2A)
    val LeafGreen = Color(0xFF6CBF4A)
    val Wood = Color(0xFFB8834A)
    val DarkWoodBorder = Color(0xFF6A4425)
    val SkyBlue = Color(0xFFA8E6FF)
    val FlowerPink = Color(0xFFF27CB2)
    val FlowerYellow = Color(0xFFFFD447)
    /**
     * Same value as BackgroundDark; BarahBattiTheme also paints the status and navigation bars
     * with it.
     */
    val GrassShadow = Color(0xFF2D5A1F)
    val StreamBlue = Color(0xFF7EC8E3)
    val BrassHighlight = Color(0xFFFFE082)
    val BrassMid = Color(0xFFD4A84B)
    val BrassDeep = Color(0xFF9A7228)
    val ObsidianHighlight = Color(0xFF6A6A6A)
    val ObsidianMid = Color(0xFF2A2A2A)
    val ObsidianDark = Color(0xFF0A0A0A)
    /**
     * Values are ARGB, and both glass greens carry a non-opaque alpha byte, so they draw partly
     * see-through over what lies behind.
     */
    val GlassGreen = Color(0x663B7D2A)
    val GlassGreenDark = Color(0x992D5A1F)
    val CaptureOrange = Color(0xFFE65100)
    val WoodLight = Color(0xFFD4A574)
    val WoodGrain = Color(0xFF8B6914)
}
