/*
 * Draws a centered title and subtitle on a rounded wooden plaque with a brass-tinted gradient
 * border and two faint garden decorations in its top corners. BoxWithConstraints reads the
 * available width once and uses it to choose a compact or roomy layout. That choice sets the
 * plaque's width fraction, its horizontal padding, the title style and the decoration sizes. Both
 * texts are held to one line each.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.ui.theme.GardenPalette

/**
 * Takes the full width its parent offers; the caller's modifier is applied before that width
 * constraint.
 */
@Composable
fun TextSafeTitlePlaque(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Widths under 380dp count as compact. For example, a 360dp width gives 18dp padding,
        // headlineLarge and a plaque 96% wide. A 412dp width gives 28dp padding, displayMedium and
        // 88% width.
        val isCompact = maxWidth < 380.dp
        val horizontalPadding = if (isCompact) 18.dp else 28.dp
        val titleStyle = if (isCompact) {
            MaterialTheme.typography.headlineLarge
        } else {
            MaterialTheme.typography.displayMedium
        }

        // The border and the background use the same 24dp shape, so the outline follows the fill's
        // corners. Because border comes first in the chain, it paints over the semi-transparent
        // fill. Padding comes last, so it insets only the children.
        Box(
            modifier = Modifier
                .fillMaxWidth(if (isCompact) 0.96f else 0.88f)
                .border(
                    width = 2.dp,
                    brush = Brush.linearGradient(
                        listOf(
                            GardenPalette.DarkWoodBorder,
                            GardenPalette.BrassHighlight,
                            GardenPalette.DarkWoodBorder,
                        ),
                    ),
                    shape = RoundedCornerShape(24.dp),
                )
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            GardenPalette.WoodLight.copy(alpha = 0.92f),
                            GardenPalette.Wood.copy(alpha = 0.88f),
                            GardenPalette.DarkWoodBorder.copy(alpha = 0.92f),
                        ),
                    ),
                    shape = RoundedCornerShape(24.dp),
                )
                .padding(horizontal = horizontalPadding, vertical = 18.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Box draws its children in order, so both corner decorations sit beneath the Column's
            // text. They are passed reduced alpha and shrink in compact mode.
            GeneratedVisualAsset(
                asset = GardenAsset.BananaLeaf,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(
                        width = if (isCompact) 42.dp else 54.dp,
                        height = if (isCompact) 20.dp else 26.dp,
                    ),
                contentScale = ContentScale.Fit,
                alpha = 0.42f,
            )
            GeneratedVisualAsset(
                asset = GardenAsset.Marigold,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(if (isCompact) 24.dp else 32.dp),
                contentScale = ContentScale.Fit,
                alpha = 0.50f,
            )
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With maxLines 1 and no overflow given, a title too long for the width is clipped
                // rather than wrapped. The smaller compact style lowers that risk on narrow
                // screens.
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = GardenPalette.DarkWoodBorder,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = titleStyle,
                )
                Spacer(Modifier.height(4.dp))
                // The subtitle keeps titleMedium in both layouts; only the title style changes
                // with width.
                Text(
                    text = subtitle,
                    modifier = Modifier.fillMaxWidth(),
                    color = GardenPalette.BrassHighlight,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}
