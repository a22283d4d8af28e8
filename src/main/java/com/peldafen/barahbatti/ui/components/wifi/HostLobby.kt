/*
 * Draws the full-screen lobby a host sees while waiting for an opponent: layered animated
 * backgrounds, the device name, the room code in a tinted box, a waiting message with pulsing
 * dots, a player and status panel, and a cancel button. HostLobby keeps no state; everything it
 * shows comes from its parameters, and it only hands onBack to the button. AnimatedWaitingDots
 * owns one infinite transition that drives three opacity values. It passes each value to
 * WaitingDot, which just draws a small circle at that opacity.
 */
package com.peldafen.barahbatti.ui.components.wifi

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldafen.barahbatti.ui.animation.AmbientBackground
import com.peldafen.barahbatti.ui.components.PremiumButton
import com.peldafen.barahbatti.ui.components.visual.GardenAnimation
import com.peldafen.barahbatti.ui.components.visual.ThemedAnimatedAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Every change to roomCode, playerCount or statusText has to come from the caller recomposing with
 * new values, because nothing here updates them.
 */
@Composable
fun HostLobby(
  deviceName: String,
  roomCode: String,
  playerCount: Int,
  statusText: String,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Box draws its children in declaration order, so the ambient background goes first, the glow
  // asset sits over it, and the Column lands on top; the TopStart alignment matters only for
  // layers that do not fill the box.
  Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    AmbientBackground()
    ThemedAnimatedAsset(
      animation = GardenAnimation.HostWaitingGlow,
      modifier = Modifier.fillMaxSize(),
    )
    // Centered vertical arrangement keeps the whole stack in the middle of the screen, and the 24
    // dp padding stops it from touching the edges on small displays.
    Column(
      modifier = Modifier
        .fillMaxSize()
        .padding(24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Center,
    ) {
      Text(
        text = "Hosting...",
        color = GardenPalette.DarkWoodBorder,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall,
      )
      Spacer(Modifier.height(8.dp))
      Text(
        text = deviceName,
        color = TextWhite.copy(alpha = 0.85f),
        style = MaterialTheme.typography.titleMedium,
      )
      Spacer(Modifier.height(20.dp))
      Text(
        text = "Room Code:",
        color = TextWhite,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
      )
      Spacer(Modifier.height(8.dp))
      // Padding is applied after border and background, so the 32 by 20 dp gap lies inside the
      // bordered, tinted area around the code text.
      Box(
        modifier = Modifier
          .border(1.5.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
          .background(GardenPalette.GlassGreen.copy(alpha = 0.75f), RoundedCornerShape(16.dp))
          .padding(horizontal = 32.dp, vertical = 20.dp),
      ) {
        // The 36 sp size and 8 sp letter spacing are set directly, not taken from the theme
        // typography, so the code stays large and spaced out whatever the theme's text styles are.
        Text(
          text = roomCode,
          color = GardenPalette.LeafGreen,
          fontSize = 36.sp,
          fontWeight = FontWeight.Bold,
          letterSpacing = 8.sp,
        )
      }
      Spacer(Modifier.height(24.dp))
      Text(
        text = "Waiting for opponent...",
        color = TextWhite,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium,
      )
      Spacer(Modifier.height(16.dp))
      AnimatedWaitingDots()
      Spacer(Modifier.height(24.dp))
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .border(1.dp, GardenPalette.DarkWoodBorder.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
          .background(GardenPalette.GlassGreen.copy(alpha = 0.65f), RoundedCornerShape(12.dp))
          .padding(16.dp),
      ) {
        Column(
          modifier = Modifier.fillMaxWidth(),
          horizontalAlignment = Alignment.CenterHorizontally,
          verticalArrangement = Arrangement.Top,
        ) {
          // The count is printed as given, with a fixed denominator of 2, so a value of 1 reads
          // "Players: 1/2".
          Text(
            text = "Players: $playerCount/2",
            color = TextWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
          )
          Spacer(Modifier.height(8.dp))
          Text(
            text = statusText,
            color = GardenPalette.LeafGreen,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
          )
        }
      }
      Spacer(Modifier.height(16.dp))
      // The button calls onBack directly, with no confirmation step before hosting is cancelled.
      PremiumButton(
        text = "Cancel Hosting",
        onClick = onBack,
        delayIndex = 2.0f,
      )
    }
  }
}

@Composable
private fun AnimatedWaitingDots() {
  // One remembered transition drives all three dots on a shared clock, and the animations keep
  // running across recompositions.
  val infiniteTransition = rememberInfiniteTransition(label = "waitingDots")
  // Staggered start offsets, applied once, make the three dots pulse one after another.
  val dot1 by infiniteTransition.animateFloat(
    initialValue = 0.3f,
    targetValue = 1.0f,
    animationSpec = infiniteRepeatable(
      animation = tween(600, 0, LinearEasing),
      repeatMode = RepeatMode.Reverse,
    ),
    label = "dot1",
  )
  // Each tween runs 600 ms from 0.3 to 1.0 and then reverses, so a full cycle takes 1200 ms. At t
  // = 400 ms, dot1 is at about 0.77, dot2 (started at 200 ms) is at about 0.53, and dot3 is only
  // beginning at 0.3.
  val dot2 by infiniteTransition.animateFloat(
    initialValue = 0.3f,
    targetValue = 1.0f,
    animationSpec = infiniteRepeatable(
      animation = tween(600, 0, LinearEasing),
      repeatMode = RepeatMode.Reverse,
      initialStartOffset = StartOffset(200),
    ),
    label = "dot2",
  )
  // The 400 ms offset is twice dot2's, so the gaps between dot1, dot2 and dot3 are even at 200 ms
  // each.
  val dot3 by infiniteTransition.animateFloat(
    initialValue = 0.3f,
    targetValue = 1.0f,
    animationSpec = infiniteRepeatable(
      animation = tween(600, 0, LinearEasing),
      repeatMode = RepeatMode.Reverse,
      initialStartOffset = StartOffset(400),
    ),
    label = "dot3",
  )
  Row(
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The dots are laid out left to right in offset order, so the pulse travels rightward.
    WaitingDot(dot1)
    WaitingDot(dot2)
    WaitingDot(dot3)
  }
}

@Composable
private fun WaitingDot(alpha: Float) {
  // Alpha comes before background in the chain, so the whole circle fades; because the transition
  // never drops below 0.3, a dot never disappears completely.
  Box(
    modifier = Modifier
      .size(12.dp)
      .alpha(alpha)
      .background(GardenPalette.LeafGreen, CircleShape),
  )
}
