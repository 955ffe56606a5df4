package com.elsalix.uikit.infra.interaction

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tanh

/**
 * How a glass surface answers a press: it grows by [pressScale] (along its height) when fully
 * pressed, stretches up to [maxDragScale] toward the drag, follows the drag with
 * [dragTranslationFactor] as the initial slope of a soft limit, and draws the finger highlight
 * when [highlightEnabled].
 */
@Immutable
data class LiquidInteractiveStyle(
    val pressScale: Dp,
    val maxDragScale: Dp,
    val dragTranslationFactor: Float,
    val highlightEnabled: Boolean,
)

val actionBarButtonInteractiveStyle = LiquidInteractiveStyle(
    pressScale = 4.dp,
    maxDragScale = 4.dp,
    dragTranslationFactor = 0.05f,
    highlightEnabled = true,
)

val liquidButtonInteractiveStyle = LiquidInteractiveStyle(
    pressScale = 4.dp,
    maxDragScale = 4.dp,
    dragTranslationFactor = 0.05f,
    highlightEnabled = true,
)

/**
 * Scales and moves the layer for [pressProgress] and the drag [offset] of a surface of [size].
 * The translation saturates at the surface's shorter side; the drag stretch goes along the drag's
 * direction, weaker along the longer side.
 */
fun GraphicsLayerScope.applyLiquidInteractiveTransform(
    style: LiquidInteractiveStyle,
    pressProgress: Float,
    offset: Offset,
    size: Size,
) {
    val width = size.width
    val height = size.height
    if (width <= 0f || height <= 0f) return
    val scale = lerp(1f, 1f + style.pressScale.toPx() / height, pressProgress)
    val maxOffset = size.minDimension
    val k = style.dragTranslationFactor
    translationX = maxOffset * tanh(k * offset.x / maxOffset)
    translationY = maxOffset * tanh(k * offset.y / maxOffset)
    val maxDragScale = style.maxDragScale.toPx() / height
    val angle = atan2(offset.y, offset.x)
    scaleX = scale +
        maxDragScale * abs(cos(angle) * offset.x / size.maxDimension) * (width / height).coerceAtMost(1f)
    scaleY = scale +
        maxDragScale * abs(sin(angle) * offset.y / size.maxDimension) * (height / width).coerceAtMost(1f)
}
