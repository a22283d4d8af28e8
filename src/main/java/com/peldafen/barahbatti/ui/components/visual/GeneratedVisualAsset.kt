/*
 * Shows one GardenAsset as an image filling a Box, taking the asset's description as its content
 * description.
 */
package com.peldafen.barahbatti.ui.components.visual

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun GeneratedVisualAsset(
    asset: GardenAsset,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    alpha: Float = 1f,
    contentAlignment: Alignment = Alignment.Center
) {
    // Alpha on the Box fades everything inside it. The image fills the box, and contentScale,
    // which is Crop by default, decides how the drawable fits those bounds.
    Box(modifier = modifier.alpha(alpha), contentAlignment = contentAlignment) {
        Image(
            painter = painterResource(asset.resId),
            contentDescription = asset.description,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale
        )
    }
}
