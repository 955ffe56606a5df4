/*
 * Lays out a settings header row from four children, each found by its SettingHeaderSlotId layout
 * id. All four must be present, since `first` throws when no child matches. The action is measured
 * first, and its width sets how much room the preview gets. The leading child is measured next,
 * and the center child receives whatever width is left. The leading child sits at the start with
 * the center after it, the action sits at the end, the preview sits just before the action, and
 * every child is vertically centered in a row as tall as its tallest child.
 */
package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * trailingSlot decides the preview's width limits; gutterPx is added after the leading group and
 * before the trailing group, but only when that group has a non-zero width.
 */
internal class SettingHeaderMeasurePolicy(
    private val trailingSlot: SettingTrailingSlot,
    private val gutterPx: Int,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val availableWidth = constraints.maxWidth
        // Zeroing the minimum sizes lets an empty action measure to zero width, which the later
        // steps treat as "no action".
        val actionPlaceable = measurables.first { it.layoutId == SettingHeaderSlotId.Action }
            .measure(constraints.copy(minWidth = 0, minHeight = 0))
        val actionWidth = actionPlaceable.width
        val previewMeasurable = measurables.first { it.layoutId == SettingHeaderSlotId.Preview }
        val previewCapPx = (availableWidth * SettingsTokens.MaxPreviewWidthRatio).roundToInt()
        val minTargetWidthPx = 64.dp.roundToPx()
        // Without an action, the preview may also take the space the chevron would have used.
        val unusedActionSpacePx =
            if (actionWidth == 0) (SettingsTokens.chevronSize + 8.dp).roundToPx() else 0
        // ActionText previews get at least 64dp even when the ratio-based cap would give them
        // less.
        val baseMaxPreviewWidthPx = if (trailingSlot is SettingTrailingSlot.ActionText) {
            maxOf(previewCapPx, minTargetWidthPx)
        } else {
            previewCapPx
        }
        val maxPreviewWidthPx = baseMaxPreviewWidthPx + unusedActionSpacePx
        // Only a Preview slot with lockWidth set forces the preview to exactly maxPreviewWidthPx,
        // because minWidth then equals maxWidth.
        val shouldLockWidth = trailingSlot is SettingTrailingSlot.Preview && trailingSlot.lockWidth == true
        val previewPlaceable = previewMeasurable
            .measure(
                Constraints(
                    minWidth = if (shouldLockWidth) maxPreviewWidthPx else 0,
                    maxWidth = maxPreviewWidthPx,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight,
                ),
            )
        val previewWidth = previewPlaceable.width
        val leadingPlaceable = measurables.first { it.layoutId == SettingHeaderSlotId.Leading }
            .measure(constraints.copy(minWidth = 0, minHeight = 0))
        val leadingWidth = leadingPlaceable.width
        val leadingGutter = if (leadingWidth > 0) gutterPx else 0
        val trailingGap =
            if (previewWidth > 0 && actionWidth > 0) 8.dp.roundToPx() else 0
        val trailingWidth = previewWidth + trailingGap + actionWidth
        val trailingGutter = if (trailingWidth > 0) gutterPx else 0
        // Example: with 400px available, a 24px leading child, a 16px gutter and 100px of trailing
        // content, the center gets 400-24-16-100-16 = 244px; a crowded row clamps this to 0 rather
        // than going negative.
        val centerMaxWidth = (availableWidth - leadingWidth - leadingGutter - trailingWidth - trailingGutter)
            .coerceAtLeast(0)
        val centerPlaceable = measurables.first { it.layoutId == SettingHeaderSlotId.Center }
            .measure(Constraints(minWidth = 0, maxWidth = centerMaxWidth, minHeight = 0, maxHeight = constraints.maxHeight))
        val height = maxOf(centerPlaceable.height, leadingPlaceable.height, previewPlaceable.height, actionPlaceable.height)
        return layout(availableWidth, height) {
            var x = 0
            if (leadingWidth > 0) {
                leadingPlaceable.placeRelative(x, (height - leadingPlaceable.height) / 2)
                x += leadingWidth + leadingGutter
            }
            centerPlaceable.placeRelative(x, (height - centerPlaceable.height) / 2)
            if (actionWidth > 0) {
                actionPlaceable.placeRelative(availableWidth - actionWidth, (height - actionPlaceable.height) / 2)
            }
            // The preview's right edge sits trailingGap before the action, or flush with the end
            // when there is no action.
            if (previewWidth > 0) {
                previewPlaceable.placeRelative(
                    availableWidth - actionWidth - (if (actionWidth > 0) trailingGap else 0) - previewWidth,
                    (height - previewPlaceable.height) / 2,
                )
            }
        }
    }
}
