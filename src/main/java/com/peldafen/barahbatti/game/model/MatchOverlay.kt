/*
 * Chooses the end-of-match overlay; NONE shows no overlay.
 */
package com.peldafen.barahbatti.game.model

enum class MatchOverlay {
    NONE,
    VICTORY,
    DEFEAT
}
