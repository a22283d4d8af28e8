/*
 * Why a match ended: the opponent is out of stones or unable to move.
 */
package com.peldafen.barahbatti.game.logic

enum class VictoryReason {
    NO_PIECES,
    NO_LEGAL_MOVES
}
