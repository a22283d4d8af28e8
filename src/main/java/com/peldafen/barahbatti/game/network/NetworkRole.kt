/*
 * Lists the two network roles, HOST and GUEST, as plain enum constants.
 */
package com.peldafen.barahbatti.game.network

enum class NetworkRole {
    HOST,
    GUEST,
}
