/*
 * Tells a plain move apart from a capture once an action is resolved.
 */
package com.peldafen.barahbatti.game.logic

enum class ResolvedActionType {
    NORMAL_MOVE,
    CAPTURE
}
