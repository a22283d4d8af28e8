/*
 * Stores the music, sound-effect, vibration, particle and animation-speed options in a preferences
 * DataStore and exposes them to Compose. Reads go through the settings flow, which turns each
 * stored key into a PolishSettings field. Each setter writes one key in its own edit, after which
 * the flow emits the updated settings. Two composition locals give UI code the current settings or
 * the object that writes them.
 */
package com.peldafen.barahbatti.data.settings

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore for this file name, so all reads and writes share this single
 * instance.
 */
internal val Context.polishDataStore: DataStore<Preferences> by preferencesDataStore(name = "polish_settings")

/**
 * Provides access to polish preferences via CompositionLocal.
 */
val LocalPolishSettings: ProvidableCompositionLocal<PolishSettings> = compositionLocalOf { PolishSettings() }
/**
 * Defaults to null, so readers must handle the case where no instance was provided.
 */
val LocalPolishPreferences: ProvidableCompositionLocal<PolishPreferences?> = staticCompositionLocalOf<PolishPreferences?> { null }

/**
 * Persists polish settings using DataStore.
 */
class PolishPreferences(private val context: Context) {
    
    companion object {
        private val MUSIC_ENABLED = booleanPreferencesKey("music_enabled")
        private val SFX_ENABLED = booleanPreferencesKey("sfx_enabled")
        private val VIBRATION_ENABLED = booleanPreferencesKey("vibration_enabled")
        private val PARTICLES_ENABLED = booleanPreferencesKey("particles_enabled")
        private val ANIMATION_SPEED = stringPreferencesKey("animation_speed")
    }
    
    /**
     * Missing keys default to enabled and NORMAL, so a fresh install starts with everything on. An
     * unrecognised speed string also becomes NORMAL through fromString.
     */
    val settings: Flow<PolishSettings> = context.polishDataStore.data.map { prefs ->
        PolishSettings(
            musicEnabled = prefs[MUSIC_ENABLED] ?: true,
            sfxEnabled = prefs[SFX_ENABLED] ?: true,
            vibrationEnabled = prefs[VIBRATION_ENABLED] ?: true,
            particlesEnabled = prefs[PARTICLES_ENABLED] ?: true,
            animationSpeed = AnimationSpeed.fromString(prefs[ANIMATION_SPEED] ?: "NORMAL")
        )
    }
    
    suspend fun setMusicEnabled(enabled: Boolean) {
        context.polishDataStore.edit { it[MUSIC_ENABLED] = enabled }
    }
    
    suspend fun setSfxEnabled(enabled: Boolean) {
        context.polishDataStore.edit { it[SFX_ENABLED] = enabled }
    }
    
    suspend fun setVibrationEnabled(enabled: Boolean) {
        context.polishDataStore.edit { it[VIBRATION_ENABLED] = enabled }
    }
    
    suspend fun setParticlesEnabled(enabled: Boolean) {
        context.polishDataStore.edit { it[PARTICLES_ENABLED] = enabled }
    }
    
    /**
     * Saves the enum name, which fromString matches on read; renaming an entry would make saved
     * values fall back to NORMAL.
     */
    suspend fun setAnimationSpeed(speed: AnimationSpeed) {
        context.polishDataStore.edit { it[ANIMATION_SPEED] = speed.name }
    }
}
