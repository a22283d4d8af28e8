/*
 * Maps a stored name back to an animation speed, falling back to NORMAL for any unmatched name.
 */
package com.peldafen.barahbatti.data.settings

/**
 * Animation speed preference values.
 */
enum class AnimationSpeed(val multiplier: Float) {
    NORMAL(1.0f),
    FAST(0.65f);
    
    companion object {
        fun fromString(value: String): AnimationSpeed {
            return entries.find { it.name == value } ?: NORMAL
        }
    }
}
