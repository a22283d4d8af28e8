/*
 * Immutable chat entry pairing a sender and text with an isLocal flag.
 */
package com.peldafen.barahbatti.game.session

data class UiChatMessage(
    val sender: String,
    val text: String,
    val isLocal: Boolean
)
