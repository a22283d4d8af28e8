/*
 * Draws the game board as one composable: a wooden panel, a generated surface image over the inner
 * playing area, vine lines for each edge in BoardData, and a socket or highlight for each node not
 * marked occupied. BoardLayout.computeRect turns the available pixel size into the square board
 * and its inner area. BoardLayout.centerOf places every node inside that area, so vines, sockets
 * and the image share one coordinate frame. The image and the canvas each call computeRect
 * separately, so they line up only when both see the same size. fadeAlpha is tweened and
 * multiplied into almost every alpha, so all layers fade in together.
 */
package com.peldafen.barahbatti.game.board

import android.graphics.Paint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette
import kotlin.math.sin
import kotlin.random.Random

/** Debug: set true to draw node IDs */
var showDebugNodes = false

/**
 * The Box stacks its children in order, so the Canvas is painted after the surface image and over
 * it. occupiedNodeIds suppresses the socket for a node, and destinationHighlightNodes swaps the
 * socket for a green dot; if an id is in both sets, occupied wins.
 */
@Composable
fun BoardCanvas(
    modifier: Modifier = Modifier,
    fadeAlpha: Float = 1f,
    occupiedNodeIds: Set<Int> = emptySet(),
    destinationHighlightNodes: Set<Int> = emptySet()
) {
    // BoardData is referenced as an object, so remember only keeps the same reference across
    // recompositions.
    val boardData = remember { BoardData }
    // The fixed seed 17 yields the same 40 specks on every composition and launch. Each triple is
    // an x fraction, a y fraction and a radius; for example, a third draw of 0.5 gives a radius of
    // 0.2 + 0.5 * 1.4 = 0.9 px.
    val noisePoints = remember {
        val rng = Random(17)
        List(40) {
            Triple(rng.nextFloat(), rng.nextFloat(), 0.2f + rng.nextFloat() * 1.4f)
        }
    }
    // Recomposes on each frame of a 400 ms tween whenever fadeAlpha changes, so callers can pass 0
    // and then 1 to fade the board in.
    val animatedFade by animateFloatAsState(
        targetValue = fadeAlpha,
        animationSpec = tween(400),
        label = "boardFadeIn"
    )

    // BoxWithConstraints exposes maxWidth and maxHeight in dp so the image can be sized before the
    // Canvas draws.
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        // When either dimension is 0 dp, the image is skipped, while the Canvas below is still
        // composed.
        if (maxWidth > 0.dp && maxHeight > 0.dp) {
            // computeRect works in pixels, matching the Canvas's size, so the dp constraints are
            // converted first.
            val layoutSize = Size(
                width = with(density) { maxWidth.toPx() },
                height = with(density) { maxHeight.toPx() }
            )
            // The layout comes back in pixels and is turned back into dp for offset and size,
            // because Modifier.offset and Modifier.size take dp.
            val layout = BoardLayout.computeRect(layoutSize)
            // The surface image is cropped to fill exactly the inner square and clipped to 14 dp
            // corners. It stays at most 82% opaque, even when fully faded in.
            GeneratedVisualAsset(
                asset = GardenAsset.BoardSurface,
                modifier = Modifier
                    .offset(
                        x = with(density) { layout.innerLeft.toDp() },
                        y = with(density) { layout.innerTop.toDp() }
                    )
                    .size(
                        with(density) { layout.innerSize.toDp() }
                    )
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop,
                alpha = animatedFade * 0.82f
            )
        }

        // Fills the whole Box, so size here is the Box's full pixel size.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val layout = BoardLayout.computeRect(size)
            val dim = layout.boardDimension
            // Centers the square board of side dim in the canvas. For example, a 1080 x 1920
            // canvas with dim 1000 gives originX 40 and originY 460.
            val originX = (size.width - dim) / 2f
            val originY = (size.height - dim) / 2f

            // Carved teak panel surface
            val boardRect = Rect(originX, originY, originX + dim, originY + dim)
            // One corner radius drives the outer panel, and the cavity reuses it scaled by 0.65
            // and 0.6.
            val corner = 22.dp.toPx()

            // Thick panel drop shadow
            drawRoundRect(
                color = Color.Black.copy(alpha = animatedFade * 0.28f),
                topLeft = Offset(originX + 8f, originY + 10f),
                size = Size(dim, dim),
                cornerRadius = CornerRadius(corner)
            )

            // Wood panel base: dark wood → wood gradient
            drawRoundRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        GardenPalette.DarkWoodBorder,
                        Color(0xFF4A3020),
                        Color(0xFF2E1D12)
                    ),
                    center = boardRect.center,
                    radius = dim * 0.8f
                ),
                topLeft = Offset(originX, originY),
                size = Size(dim, dim),
                cornerRadius = CornerRadius(corner),
                alpha = animatedFade
            )

            // Subtle inner highlight on top edge (light catching wood frame)
            drawRoundRect(
                color = GardenPalette.WoodLight.copy(alpha = animatedFade * 0.15f),
                topLeft = Offset(originX, originY),
                size = Size(dim, dim * 0.04f),
                cornerRadius = CornerRadius(corner, corner)
            )

            // Coin cavity — raised playing field center
            val inL = layout.innerLeft
            // inL, inT and inS are the inner square's left, top and side, reused by the cavity,
            // grain, specks and image placement.
            val inT = layout.innerTop
            val inS = layout.innerSize
            // The gradient fades to transparent at 0.72 of the inner side from the center, so the
            // corners of the cavity stay close to the panel colour.
            drawRoundRect(
                brush = Brush.radialGradient(
                    colors = listOf(
                        GardenPalette.WoodLight.copy(alpha = 0.22f),
                        GardenPalette.Wood.copy(alpha = 0.18f),
                        Color.Transparent
                    ),
                    center = Offset(inL + inS / 2f, inT + inS / 2f),
                    radius = inS * 0.72f
                ),
                topLeft = Offset(inL, inT),
                size = Size(inS, inS),
                cornerRadius = CornerRadius(corner * 0.65f),
                alpha = animatedFade
            )

            // Inner border groove of the coin cavity
            drawRoundRect(
                color = Color(0xFF3D2818).copy(alpha = animatedFade * 0.35f),
                topLeft = Offset(inL + 2f, inT + 2f),
                size = Size(inS - 4f, inS - 4f),
                cornerRadius = CornerRadius(corner * 0.6f),
                style = Stroke(width = 3.dp.toPx())
            )

            // Wood grain — directional lines running across the panel
            val grainStep = 8f
            // One grain line is drawn every 8 px from the top of the inner square, excluding its
            // bottom edge. An 800 px side gives 100 lines.
            var y = inT
            while (y < inT + inS) {
                // Both ends of each line shift sideways by the same sine offset, up to ±2.5 px. At
                // the top the offset is 0, and it peaks near 36 * π/2 ≈ 56.5 px below.
                val waver = sin((y - inT) / 36f) * 2.5f
                drawLine(
                    GardenPalette.WoodGrain.copy(alpha = animatedFade * 0.05f),
                    Offset(inL + waver, y),
                    Offset(inL + inS + waver, y),
                    strokeWidth = 1.2f
                )
                // grainStep must stay positive, or the loop never ends.
                y += grainStep
            }

            // Worn surface specks
            noisePoints.forEach { (px, py, pr) ->
                drawCircle(
                    color = GardenPalette.DarkWoodBorder.copy(alpha = animatedFade * 0.04f),
                    radius = pr,
                    center = Offset(inL + px * inS, inT + py * inS)
                )
            }

            // --- Vine trails (connection lines) ---
            val vineThickness  = 8.dp.toPx()
            // The glow and shadow strokes are wider than the main fiber, so they show as borders
            // around it.
            val vineGlow       = vineThickness + 5.dp.toPx()
            val vineShadow     = vineThickness + 2.dp.toPx()
            val vineHighlight  = 1.dp.toPx()

            val vineColor      = Color(0xFF2E6E2A)   // vine green
            val vineDark       = Color(0xFF173711)   // shadow/border
            val vineLight      = Color(0xFF79B66D)   // light fiber

            // Each edge is drawn as four stacked strokes: a wide faint glow, a shadow shifted
            // down-right, the main fiber, and a thin highlight shifted up-left.
            for (edge in boardData.edges) {
                // The !! throws if an edge names a node id that nodeById does not find.
                val fromNode = boardData.nodeById(edge.from)!!
                val toNode   = boardData.nodeById(edge.to)!!
                // Uses the same mapping as the sockets, so vine ends meet the socket centers.
                val from = fromNode.toCanvasOffset(layout)
                val to   = toNode.toCanvasOffset(layout)

                // Faint glow aura (outermost)
                drawLine(
                    color = vineColor.copy(alpha = animatedFade * 0.08f),
                    start = from, end = to,
                    strokeWidth = vineGlow,
                    cap = StrokeCap.Round
                )
                // Depth shadow
                drawLine(
                    color = vineDark.copy(alpha = animatedFade * 0.72f),
                    start = Offset(from.x + 1.2f, from.y + 1.6f),
                    end = Offset(to.x + 1.2f, to.y + 1.6f),
                    strokeWidth = vineShadow,
                    cap = StrokeCap.Round
                )
                // Main vine fiber
                drawLine(
                    color = vineColor.copy(alpha = animatedFade),
                    start = from, end = to,
                    strokeWidth = vineThickness,
                    cap = StrokeCap.Round
                )
                // Inner highlight (top edge fiber fold)
                drawLine(
                    color = vineLight.copy(alpha = animatedFade * 0.55f),
                    start = Offset(from.x - 0.8f, from.y - 0.8f),
                    end = Offset(to.x - 0.8f, to.y - 0.8f),
                    strokeWidth = vineHighlight,
                    cap = StrokeCap.Round
                )
            }

            // --- Token sockets (carved holes in the board) ---
            val radius = 9.dp.toPx()
            // Sockets are drawn after all vines, so each socket covers the vine ends at its node.
            // Occupied nodes are skipped entirely, including their debug label.
            boardData.nodes.forEach { node ->
                if (node.id in occupiedNodeIds) return@forEach
                // The center is computed after the occupied check, so it is only computed for
                // nodes that are drawn.
                val o = node.toCanvasOffset(layout)
                // A destination shows only a small green dot, about 4.7 dp across in radius (0.52
                // * 9 dp), instead of the carved socket.
                if (node.id in destinationHighlightNodes) {
                    // Valid move destination highlight
                    drawCircle(
                        color = GardenPalette.LeafGreen.copy(alpha = animatedFade * 0.42f),
                        radius = radius * 0.52f,
                        center = o
                    )
                } else {
                    // The socket is 0.88 of the 9 dp base radius. Its shadow sits 1.5 px right and
                    // 2.5 px down, and is 10% larger.
                    val socketR = radius * 0.88f
                    // Shadow beneath socket
                    drawCircle(
                        color = Color.Black.copy(alpha = animatedFade * 0.22f),
                        radius = socketR * 1.1f,
                        center = Offset(o.x + 1.5f, o.y + 2.5f)
                    )
                    // Socket interior — dark carved hole with warm tint
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color(0xFF1A0E08).copy(alpha = animatedFade * 0.95f),
                                Color(0xFF2E1D12).copy(alpha = animatedFade * 0.85f),
                                Color(0xFF4A3020).copy(alpha = animatedFade * 0.5f)
                            ),
                            center = Offset(o.x, o.y + socketR * 0.15f),
                            radius = socketR
                        ),
                        radius = socketR,
                        center = o
                    )
                    // Socket rim — ring edge
                    drawCircle(
                        color = Color(0xFF5C3D28).copy(alpha = animatedFade * 0.35f),
                        radius = socketR,
                        center = o,
                        style = Stroke(width = 1.2.dp.toPx())
                    )
                    // Inner top-left highlight
                    drawCircle(
                        color = Color(0xFF6B4A32).copy(alpha = animatedFade * 0.2f),
                        radius = socketR * 0.55f,
                        center = Offset(o.x - socketR * 0.25f, o.y - socketR * 0.25f)
                    )
                }

                // Debug only: node id
                if (showDebugNodes) {
                    // Text goes through the platform canvas because this DrawScope has no text
                    // call. The label sits 6 px right of and 6 px above the node center.
                    drawContext.canvas.nativeCanvas.drawText(
                        node.id.toString(),
                        o.x + 6f,
                        o.y - 6f,
                        Paint().apply {
                            // The platform Paint takes an ARGB int, so the Compose colour is
                            // converted. textSize is in raw pixels and does not scale with
                            // density.
                            color = Color.Red.copy(alpha = animatedFade).toArgb()
                            textSize = 20f
                            isAntiAlias = true
                        }
                    )
                }
            }

        }
    }
}

/**
 * Keeps all node positioning in BoardLayout.centerOf, so vines and sockets cannot drift apart.
 */
private fun BoardNode.toCanvasOffset(layout: BoardLayout.Rect): Offset {
    return BoardLayout.centerOf(this, layout)
}
