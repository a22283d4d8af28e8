/*
 * Renders the settings list: four switches, an animation speed choice and three navigation
 * buttons. Every value shown is read from the settings snapshot in the composition local. Each
 * change launches a coroutine in a scope tied to this screen and calls a setter with the
 * preferences holder. A control changes only when the collected flow delivers the stored value.
 * The system back gesture and the Back button both go to onBack.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.peldafen.barahbatti.data.settings.AnimationSpeed
import com.peldafen.barahbatti.data.settings.LocalPolishPreferences
import com.peldafen.barahbatti.data.settings.LocalPolishSettings
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Shows the current values from LocalPolishSettings and writes each change through
 * LocalPolishPreferences; the new value shows once the settings flow emits it.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onNavigateToHowToPlay: () -> Unit
) {
    // While this screen is composed, system back runs the same onBack as the Back button instead
    // of reaching the navigation graph's own back handling.
    BackHandler(onBack = onBack)
    val settings = LocalPolishSettings.current
    val preferences = LocalPolishPreferences.current
    // The scope lives as long as this screen's composition, and writes launched from it are
    // cancelled if the screen leaves first.
    val scope = rememberCoroutineScope()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AmbientBackground()
        // safeDrawingPadding keeps the content clear of system bars and cutouts. It sits before
        // the scroll, so that inset stays fixed while the 20 dp padding scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                "Settings",
                style = MaterialTheme.typography.headlineMedium,
                color = GardenPalette.DarkWoodBorder,
                fontWeight = FontWeight.Bold
            )
            // Each toggle hands its new value to a setter. The switch keeps showing the old value
            // until LocalPolishSettings carries the stored one.
            SettingToggle("Music", settings.musicEnabled) { scope.launch { setMusicEnabled(preferences, it) } }
            SettingToggle("Sound Effects", settings.sfxEnabled) { scope.launch { setSfxEnabled(preferences, it) } }
            SettingToggle("Vibration", settings.vibrationEnabled) { scope.launch { setVibrationEnabled(preferences, it) } }
            SettingToggle("Particles", settings.particlesEnabled) { scope.launch { setParticlesEnabled(preferences, it) } }
            // Each chip writes one fixed speed. A chip shows as selected only when the stored
            // speed equals its own value, so the pair behaves as a single choice.
            Row(
                modifier = settingRowModifier(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight fills the free width, which pushes both chips to the row's end.
                Text("Animation Speed", color = TextWhite, modifier = Modifier.weight(1f))
                FilterChip(
                    selected = settings.animationSpeed == AnimationSpeed.NORMAL,
                    onClick = { scope.launch { setAnimationSpeedNormal(preferences) } },
                    label = { Text("Normal") }
                )
                FilterChip(
                    selected = settings.animationSpeed == AnimationSpeed.FAST,
                    onClick = { scope.launch { setAnimationSpeedFast(preferences) } },
                    label = { Text("Fast") }
                )
            }
            // Adds 8 dp on top of the column's 12 dp spacing to set the navigation buttons apart
            // from the settings rows.
            Spacer(Modifier.height(8.dp))
            PremiumButton("About", onNavigateToAbout)
            PremiumButton("How to Play", onNavigateToHowToPlay)
            PremiumButton("Back", onBack)
        }
    }
}

/**
 * Makes the whole row a single toggle target. toggleable takes the taps and reports the Switch
 * role, while the Switch gets a null onCheckedChange, so it only draws the state and takes no
 * input of its own.
 */
@Composable
private fun SettingToggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = settingRowModifier().toggleable(value = checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = TextWhite, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * All settings rows share this look: full width, an 88% opaque rounded fill, then inner padding.
 * The background comes before the padding, so the fill covers the padded area too.
 */
private fun settingRowModifier() = Modifier
    .fillMaxWidth()
    .background(GardenPalette.GlassGreenDark.copy(alpha = 0.88f), RoundedCornerShape(16.dp))
    .padding(horizontal = 14.dp, vertical = 8.dp)
