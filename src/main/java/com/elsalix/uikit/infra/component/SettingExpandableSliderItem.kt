/*
 * Renders a settings card whose trailing preview shows the slider's value and whose expandable
 * body holds the slider itself. Expansion is either controlled by the caller through expanded or
 * kept in saveable internal state. The toggle callback clears focus when opening, writes internal
 * state only when uncontrolled, then notifies the caller.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import com.elsalix.uikit.infra.component.settings.item.SettingCardItem
import com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot
import kotlin.ranges.ClosedFloatingPointRange

/**
 * 设置卡片：可折叠的滑块（预览使用百分比文本）。
 */
@Composable
fun SettingExpandableSliderItem(
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    summary: String? = null,
    valueLabel: String? = null,
    startLabel: String? = null,
    endLabel: String? = null,
    steps: Int = 0,
    enabled: Boolean = true,
    initiallyExpanded: Boolean = false,
    expanded: Boolean? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    onValueCommit: ((Float) -> Unit)? = null,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    // Read during composition because clearFocus is later called from the toggle callback, which
    // runs outside composition.
    val focusManager = LocalFocusManager.current
    // Survives recomposition and configuration changes; initiallyExpanded is read only on first
    // composition, so later changes to it are ignored.
    val internalExpandedState = rememberSaveable {
        mutableStateOf(initiallyExpanded)
    }
    // A non-null expanded always wins: with expanded = false the card stays collapsed until the
    // caller updates it from onExpandedChange, since internal state is not written while
    // controlled.
    val isExpanded = expanded ?: internalExpandedState.value

    // Without valueLabel the preview truncates the value's share of valueRange, e.g. 0.257 of 0..1
    // shows "25%".
    SettingCardItem(
        title = title,
        modifier = modifier,
        summary = summary,
        trailingSlot = SettingTrailingSlot.Preview(
            text = valueLabel ?: "${((value - valueRange.start) / (valueRange.endInclusive - valueRange.start) * 100).toInt()}%",
            lockWidth = true,
            showChevron = true,
        ),
        expandableSlot = SettingExpandableSlot.Slider(
            value = value,
            valueRange = valueRange,
            steps = steps,
            startLabel = startLabel,
            endLabel = endLabel,
            enabled = enabled,
            onValueChange = onValueChange,
            onValueCommit = onValueCommit,
            onValueChangeFinished = onValueChangeFinished,
        ),
        isExpanded = isExpanded,
        onExpandedChange = { newValue ->
            if (newValue) focusManager.clearFocus()
            if (expanded == null) internalExpandedState.value = newValue
            onExpandedChange?.invoke(newValue)
        },
        enabled = enabled,
    )
}
