/*
 * Maps nodes' normalized 0..1 coordinates to pixels on a square board centred in the given size.
 * computeRect derives the inner playing area, and centerOf scales each node's coordinates against
 * it.
 */
package com.peldafen.barahbatti.game.board

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

object BoardLayout {

    const val FRAME_RATIO = 0.06f
    const val STONE_DIAMETER_RATIO = 0.048f
    const val OUTER_PADDING_RATIO = 0.02f
    const val NODE_DIAMETER_DP = 18f

    /**
     * Example: 1000x800 gives padding 16, boardDimension 768, frame 46.08, innerSize 675.84,
     * innerLeft 162.08, innerTop 62.08.
     */
    fun computeRect(size: Size): Rect {
        val minDimension = size.minDimension
        val padding = minDimension * OUTER_PADDING_RATIO
        val boardDimension = minDimension - (padding * 2f)
        val frameWidth = boardDimension * FRAME_RATIO
        val innerSize = boardDimension - (frameWidth * 2f)
        val left = (size.width - boardDimension) / 2f
        val top = (size.height - boardDimension) / 2f

        return Rect(
            innerLeft = left + frameWidth,
            innerTop = top + frameWidth,
            innerSize = innerSize,
            boardDimension = boardDimension
        )
    }

    fun centerOf(node: BoardNode, rect: Rect): Offset =
        Offset(
            x = rect.innerLeft + (node.x * rect.innerSize),
            y = rect.innerTop + (node.y * rect.innerSize)
        )

    /**
     * innerLeft and innerTop locate the area inside the frame; boardDimension includes the frame.
     */
    data class Rect(
        val innerLeft: Float,
        val innerTop: Float,
        val innerSize: Float,
        val boardDimension: Float
    )
}
