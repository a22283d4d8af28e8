/*
 * Lets the player pick a computer difficulty, then runs the match at that level. A nullable
 * difficulty held with remember picks the branch. While it is null, a difficulty dialog sits over
 * layered garden visuals. Once the dialog sets it, the next recomposition shows MatchScreen
 * instead. Both back and dismissal go to onExitHome.
 */
package com.peldafen.barahbatti.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import com.peldafen.barahbatti.game.ai.Difficulty
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.match.DifficultySelectionDialog
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset

@Composable
fun VsComputerScreen(onExitHome: () -> Unit) {
    var selectedDifficulty by remember { mutableStateOf<Difficulty?>(null) }

    if (selectedDifficulty != null) {
        MatchScreen(difficulty = selectedDifficulty, onExitHome = onExitHome)
    } else {
        // Active only while the picker shows, so back leaves for home; it leaves composition once
        // a match starts.
        BackHandler(onBack = onExitHome)
        // Box draws later children on top, so the order is background, dimmed village image,
        // fireflies, then the dialog.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            AmbientBackground()
            GeneratedVisualAsset(
                asset = GardenAsset.VillageBackground,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.34f,
            )
            ThemedAnimatedAsset(
                animation = GardenAnimation.Fireflies,
                modifier = Modifier.fillMaxSize(),
            )
            // Choosing writes the state and recomposes into the match branch.
            DifficultySelectionDialog(
                onDifficultySelected = { difficulty -> selectedDifficulty = difficulty },
                onDismiss = onExitHome,
            )
        }
    }
}
