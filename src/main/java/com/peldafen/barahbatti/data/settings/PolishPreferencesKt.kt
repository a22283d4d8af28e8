@file:JvmName("PolishPreferencesKt")

package com.peldafen.barahbatti.data.settings

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One DataStore per file name; a second instance for the same file would conflict.
 */
internal val Context.polishDataStore: DataStore<Preferences> by preferencesDataStore(name = "polish_settings")

/**
 * Provides access to polish preferences via CompositionLocal.
 */
val LocalPolishSettings: ProvidableCompositionLocal<PolishSettings> = compositionLocalOf { PolishSettings() }
/**
 * Null default: callers must handle a missing provider before writing settings.
 */
val LocalPolishPreferences: ProvidableCompositionLocal<PolishPreferences?> = staticCompositionLocalOf<PolishPreferences?> { null }
