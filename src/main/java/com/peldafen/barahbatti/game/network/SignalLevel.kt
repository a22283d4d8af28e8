/*
 * Three-level signal rating; each level maps to a display label and an emoji, and a new level must
 * be added to both exhaustive whens.
 */
package com.peldafen.barahbatti.game.network

enum class SignalLevel {
    EXCELLENT,
    GOOD,
    WEAK;

    fun label(): String = when (this) {
        EXCELLENT -> "Excellent"
        GOOD -> "Good"
        WEAK -> "Weak"
    }

    fun emoji(): String = when (this) {
        EXCELLENT -> "\uD83D\uDFE2"
        GOOD -> "\uD83D\uDFE1"
        WEAK -> "\uD83D\uDD34"
    }
}
