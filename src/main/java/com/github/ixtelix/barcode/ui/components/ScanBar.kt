/*
 * One DrawScope helper for the scan animation's bar, drawn in two passes: a gradient body, then a
 * thin outlined strip along its lower edge.
 */
package com.github.ixtelix.barcode.ui.components

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws AnimScan's moving bar across width: a gradient that fades in from above and ends at
 * centerY (in dp) with an outlined edge.
 */
fun DrawScope.drawScanBar(centerY: Float, width: Dp, color: Color, pathEffect: PathEffect) {
    // centerY is read as a dp count. For example, centerY 100 puts the bottom at 100 dp and the 40
    // dp body from 60 dp to 100 dp.
    val bottom = centerY.dp.toPx()
    val height = 40.dp.toPx()
    val size = Size(width.toPx(), height)
    val topLeft = Offset(0f, bottom - height)
    drawRect(
        brush = Brush.verticalGradient(
            listOf(color.copy(alpha = 0f), color.copy(alpha = 0.5f)),
            startY = topLeft.y,
            endY = bottom
        ),
        topLeft = topLeft,
        size = size
    )
    // The 2 dp strip sits just above bottom, over the gradient's most opaque end.
    drawRoundRect(
        color = color,
        topLeft = Offset(0f, bottom - 2.dp.toPx()),
        size = Size(size.width, 2.dp.toPx()),
        cornerRadius = CornerRadius(12f),
        style = Stroke(2.dp.toPx(), pathEffect = pathEffect)
    )
}
