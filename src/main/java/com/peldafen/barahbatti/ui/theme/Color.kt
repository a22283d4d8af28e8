/*
 * Flat color constants that BarahBattiTheme feeds into the app's dark Material color scheme; the
 * premium accents repeat some of the same values.
 */
package com.peldafen.barahbatti.ui.theme

import androidx.compose.ui.graphics.Color

val BackgroundDark = Color(0xFF2D5A1F)
val SurfaceDark = Color(0x663B7D2A)
val PrimaryGold = Color(0xFFD4A84B)
val SecondaryBrown = Color(0xFF6A4425)
val AccentGold = Color(0xFFFFD447)
val TextWhite = Color(0xFFF8FFF5)
val ErrorRed = Color(0xFFD84343)

// Premium accent colors
val MetallicGold = Color(0xFFD4A84B)
val WoodDark = Color(0xFF6A4425)
val WoodMid = Color(0xFFB8834A)
val WoodLight = Color(0xFFD4A574)
val WoodGrain = Color(0xFF8B6914)
