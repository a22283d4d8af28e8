/*
 * Cleanup for a Compose disposable effect: when disposed it stops ambience and then releases the
 * audio manager.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.peldafen.barahbatti.audio.AudioManager

private class AudioDisposable(
    private val audioManager: AudioManager
) : DisposableEffectResult {
    override fun dispose() {
        audioManager.stopAmbience()
        audioManager.release()
    }
}
