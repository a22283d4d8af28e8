/*
 * Draws the board's lines progressively as `progress` goes from 0 to 1, then fades in the nodes
 * near the end. Each edge from BoardGraphBuilder.edgePairs becomes its own path, and the edges are
 * revealed one after another in list order from a shared length budget. The result is stroked in
 * stacked layers. Nodes appear once progress passes 0.85, either as canvas circles or as NodeRing
 * images laid over the canvas. toOffset maps a node id to pixels inside the padded square used by
 * both.
 */
package com.peldafen.barahbatti.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peldafen.barahbatti.game.board.BoardGraphBuilder
import com.peldafen.barahbatti.ui.components.visual.GardenAsset
import com.peldafen.barahbatti.ui.components.visual.GeneratedVisualAsset
import com.peldafen.barahbatti.ui.theme.GardenPalette

@Composable
fun BarahBattiBoardCanvas(
    progress: Float,
    modifier: Modifier = Modifier,
    boardSize: Dp = 240.dp,
    lineColor: Color = GardenPalette.PrimaryGreen,
    useEnhancedGraphics: Boolean = true
) {
    val density = LocalDensity.current
    // Fraction of the board side left empty on each side; at 240.dp with density 2 that is 28.8px
    // per side, leaving an inner square of 422.4px.
    val boardPaddingRatio = 0.06f
    Box(
        modifier = modifier.size(boardSize),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val padding = boardSize.toPx() * boardPaddingRatio
            // Using minDimension keeps the drawing area square and centred even if the canvas is
            // not square.
            val inner = size.minDimension - padding * 2f
            val left = (size.width - inner) / 2f
            val top = (size.height - inner) / 2f

            val edgePaths = BoardGraphBuilder.edgePairs.map { (a, b) ->
                val start = toOffset(left, inner, top, a)
                val end = toOffset(left, inner, top, b)
                // Each edge is its own path, since a measure covers one contour only. Edges are
                // revealed in edgePairs order.
                Path().apply {
                    moveTo(start.x, start.y)
                    lineTo(end.x, end.y)
                }
            }

            val pathMeasure = PathMeasure()
            // Total length of all edges, measured one contour at a time; the reveal budget below
            // is a share of this sum.
            val totalLength = edgePaths.sumOf { pathMeasure.setPath(it, false); pathMeasure.length.toDouble() }.toFloat()
            // Only the first `progress` fraction of all edges is drawn
            var drawLength = totalLength * progress.coerceIn(0f, 1f)
            val partialPath = Path()
            // Example: three 100px edges at progress 0.5 give a budget of 150, so the first edge
            // is drawn whole, the second up to 50px, and the third is skipped because the budget
            // is then -50.
            edgePaths.forEach { edge ->
                pathMeasure.setPath(edge, false)
                // Passing true starts each extracted segment with a moveTo, so separate edges
                // are never joined.
                if (drawLength > 0f) pathMeasure.getSegment(0f, drawLength, partialPath, true)
                // The edge's full length is subtracted even when nothing was drawn, so once the
                // budget runs out it stays non-positive for every later edge.
                drawLength -= pathMeasure.length
            }

            // Layers are drawn widest first, so each narrower and stronger stroke sits on top of
            // the one below; widths are in pixels.
            if (useEnhancedGraphics) {
                drawPath(
                    path = partialPath,
                    color = GardenPalette.DarkWoodBorder.copy(alpha = 0.25f),
                    style = Stroke(width = 9f, cap = StrokeCap.Round)
                )
            }
            drawPath(
                path = partialPath,
                color = lineColor.copy(alpha = 0.35f),
                style = Stroke(width = 7f, cap = StrokeCap.Round)
            )
            drawPath(
                path = partialPath,
                color = lineColor,
                style = Stroke(width = 4.5f, cap = StrokeCap.Round)
            )

            // Node alpha ramps from 0 at 0.85 to 1 at 1.0; for example, progress 0.925 gives 0.5.
            if (!useEnhancedGraphics && progress > 0.85f) {
                val nodeAlpha = ((progress - 0.85f) / 0.15f).coerceIn(0f, 1f)
                BoardGraphBuilder.nodePositions.indices.forEach { id ->
                    val center = toOffset(left, inner, top, id)
                    drawCircle(
                        color = GardenPalette.LeafGreen.copy(alpha = nodeAlpha),
                        radius = 5f,
                        center = center
                    )
                }
            }
        }

        // These nodes are composables placed over the Canvas rather than drawn in it, so the
        // padded-square geometry is rebuilt from boardSize outside the DrawScope.
        if (useEnhancedGraphics && progress > 0.85f) {
            val nodeAlpha = ((progress - 0.85f) / 0.15f).coerceIn(0f, 1f)
            val boardPx = with(density) { boardSize.toPx() }
            val inner = boardPx - boardPx * boardPaddingRatio * 2f
            val left = (boardPx - inner) / 2f
            val top = (boardPx - inner) / 2f
            val nodeSize = 14.dp
            BoardGraphBuilder.nodePositions.forEachIndexed { id, (nx, ny) ->
                val x = left + (nx * inner) - with(density) { nodeSize.toPx() / 2f }
                val y = top + (ny * inner) - with(density) { nodeSize.toPx() / 2f }
                GeneratedVisualAsset(
                    asset = GardenAsset.NodeRing,
                    modifier = Modifier
                        .offset(x = with(density) { x.toDp() }, y = with(density) { y.toDp() })
                        .size(nodeSize),
                    contentScale = ContentScale.Fit,
                    alpha = nodeAlpha
                )
            }
        }
    }
}

private fun toOffset(left: Float, inner: Float, top: Float, nodeId: Int): Offset {
    // A position is scaled by the inner side and shifted by the padding, so (0, 0) maps to the
    // inner square's top-left corner and (1, 1) to its bottom-right corner.
    val (x, y) = BoardGraphBuilder.nodePositions[nodeId]
    return Offset((x * inner + left), (y * inner + top))
}
