/*
 * Draws a full-width, 64 dp tall garden-styled button that reacts to two inputs: the press state
 * reported by its interaction source, and the enabled flag. While the button is pressed, a 150 ms
 * scale animation, a lower shadow and a green glow take effect. An endless transition moves the
 * button up and down. Disabling the button stops that movement, removes the shadow, dims the whole
 * layer and its colours, and switches off clicks. Modifier order decides which effects move, scale
 * and get clipped together.
 */
package com.peldafen.barahbatti.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldafen.barahbatti.ui.theme.GardenPalette
import com.peldafen.barahbatti.ui.theme.TextWhite

/**
 * Animated garden-themed button with wood border, leaf accents, floating bob,
 * and press-scale animation.
 */
@Composable
fun PremiumButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    delayIndex: Float = 0f,
    enabled: Boolean = true
) {
    // The source is remembered so the same instance feeds both collectIsPressedAsState and
    // clickable. That link is how press state reaches the animations.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val infiniteTransition = rememberInfiniteTransition(label = "float")
    // The bob moves between -3 dp and 3 dp and reverses, so one full cycle takes twice the tween.
    // The tween lasts 2000 + delayIndex × 400 ms: an offset of 1f gives 2400 ms. Different
    // offsets let several buttons bob out of step.
    val floatAnimation by infiniteTransition.animateFloat(
        initialValue = -3f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000 + (delayIndex * 400).toInt(), easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "floatY"
    )

    // Eases to 0.95 only while an enabled button is pressed, and back to 1 otherwise. A 300 dp
    // wide button therefore shrinks visually to 285 dp around its centre.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed && enabled) 0.95f else 1f,
        animationSpec = tween(150),
        label = "pressScale"
    )

    val shape = RoundedCornerShape(16.dp)
    // The transition keeps running when the button is disabled. Its value is simply ignored, so
    // the button stays at 0 dp.
    val floatY = if (enabled) floatAnimation.dp else 0.dp

    // The enabled border runs dark, light, dark along the default linear gradient. The disabled
    // case repeats one 30% alpha colour, giving a flat tone while borderBrush stays a Brush in
    // both branches.
    val borderBrush = if (enabled) {
        Brush.linearGradient(listOf(GardenPalette.DarkWoodBorder, GardenPalette.Wood, GardenPalette.DarkWoodBorder))
    } else {
        Brush.linearGradient(
            listOf(GardenPalette.DarkWoodBorder.copy(alpha = 0.3f), GardenPalette.DarkWoodBorder.copy(alpha = 0.3f))
        )
    }

    // There are three cases. An enabled, pressed button gets 4 dp, so it sinks. A disabled button
    // gets 0 dp whether pressed or not. Otherwise it gets 8 dp.
    val shadowElevation = if (isPressed && enabled) 4.dp else if (!enabled) 0.dp else 8.dp

    // Offset and scale come before shadow, drawing and clickable, so the bob and shrink move the
    // shadow, the accents and the touch area together. The 0.45 alpha multiplies with each
    // colour's own alpha.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .offset(y = floatY)
            .scale(pressScale)
            .alpha(if (!enabled) 0.45f else 1f)
            .shadow(
                elevation = shadowElevation,
                shape = shape,
                ambientColor = GardenPalette.PrimaryGreen.copy(alpha = if (isPressed) 0.4f else 0.25f),
                spotColor = GardenPalette.LeafGreen.copy(alpha = if (isPressed) 0.5f else 0.35f)
            )
            .drawBehind {
                // Leaf accent left
                drawOval(
                    color = GardenPalette.LeafGreen.copy(alpha = 0.5f),
                    topLeft = Offset(8.dp.toPx(), size.height * 0.3f),
                    size = Size(6.dp.toPx(), 3.dp.toPx())
                )
                // Leaf accent right
                drawOval(
                    color = GardenPalette.LeafGreen.copy(alpha = 0.5f),
                    topLeft = Offset(size.width - 8.dp.toPx() - 6.dp.toPx(), size.height * 0.65f),
                    size = Size(6.dp.toPx(), 3.dp.toPx())
                )
                // Glow on press
                if (isPressed && enabled) {
                    // Covers the full box with a 20% green fill. The 16 dp corners match the shape
                    // used for clip and border.
                    drawRoundRect(
                        color = GardenPalette.LeafGreen.copy(alpha = 0.2f),
                        cornerRadius = CornerRadius(16.dp.toPx())
                    )
                }
            }
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    if (enabled) {
                        // When enabled, the vertical gradient blends three greens from top to
                        // bottom. When disabled, it uses two stops at 40% alpha.
                        listOf(GardenPalette.LeafGreen, GardenPalette.PrimaryGreen, GardenPalette.GrassShadow)
                    } else {
                        listOf(
                            GardenPalette.PrimaryGreen.copy(alpha = 0.4f),
                            GardenPalette.GrassShadow.copy(alpha = 0.4f)
                        )
                    }
                )
            )
            .border(width = 2.dp, brush = borderBrush, shape = shape)
            .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick)
            .height(64.dp),
        contentAlignment = Alignment.Center
    ) {
        // Disabled text is 70% white, and the 0.45 layer alpha applies on top of that. The
        // effective opacity is about 0.32.
        Text(
            text = text,
            color = if (enabled) TextWhite else TextWhite.copy(alpha = 0.7f),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
