/*
 * Lists five named garden animation effects as enum constants.
 */
package com.peldafen.barahbatti.ui.components.visual

enum class GardenAnimation {
    FlutteringLeaves,
    Fireflies,
    WifiPulse,
    CelebrationPetals,
    HostWaitingGlow
}
