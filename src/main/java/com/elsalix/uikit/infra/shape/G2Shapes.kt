package com.elsalix.uikit.infra.shape

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * Rounded rectangle for cards, with continuous (G2-like) corners instead of circular arcs.
 */
data class G2CardShape(val radius: Dp) : ContinuousCornerShape(radius) {
    override fun copy(topStart: CornerSize, topEnd: CornerSize, bottomEnd: CornerSize, bottomStart: CornerSize) = this
}

/**
 * Rounded rectangle for fields, menus and dialogs, with the same continuous corners as
 * [G2CardShape].
 */
data class G2FieldShape(val radius: Dp) : ContinuousCornerShape(radius) {
    override fun copy(topStart: CornerSize, topEnd: CornerSize, bottomEnd: CornerSize, bottomStart: CornerSize) = this
}

/**
 * A corner-based shape (the glass lens effects take only those) that draws its corners as
 * continuous curves.
 */
sealed class ContinuousCornerShape(radius: Dp) :
    CornerBasedShape(CornerSize(radius), CornerSize(radius), CornerSize(radius), CornerSize(radius)) {
    override fun createOutline(
        size: Size,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
        layoutDirection: LayoutDirection,
    ): Outline = Outline.Generic(continuousRoundRectPath(size, topStart))
}

// A corner starts this many radii from the corner point, so the curvature eases in along the edge.
private const val CornerExtent = 1.28f

// Distance of the control points from the corner point, as a share of the corner's extent.
private const val ControlShare = 0.4f

/**
 * Each corner is one cubic that leaves the straight edge [CornerExtent] radii before the corner,
 * clamped to half the shorter side so opposite corners never overlap.
 */
private fun continuousRoundRectPath(size: Size, radiusPx: Float): Path {
    val w = size.width
    val h = size.height
    val s = (radiusPx * CornerExtent).coerceIn(0f, minOf(w, h) / 2f)
    val c = s * ControlShare
    return Path().apply {
        moveTo(s, 0f)
        lineTo(w - s, 0f)
        cubicTo(w - c, 0f, w, c, w, s)
        lineTo(w, h - s)
        cubicTo(w, h - c, w - c, h, w - s, h)
        lineTo(s, h)
        cubicTo(c, h, 0f, h - c, 0f, h - s)
        lineTo(0f, s)
        cubicTo(0f, c, c, 0f, s, 0f)
        close()
    }
}
