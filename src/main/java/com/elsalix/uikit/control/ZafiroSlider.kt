/*
 * Wraps a slider so that, during a drag, it keeps its own value, snaps that value to discrete
 * steps and gives haptic feedback. It draws either LiquidSlider with hand-drawn tick dots or a
 * Material3 Slider, chosen by LocalThemeStyle. Raw slider values pass through
 * internalOnValueChange, then snap, then dragValue, then the caller's callback. On release,
 * internalOnValueChangeFinished snaps again and fires onValueChange, onValueCommit and
 * onValueChangeFinished in that order. The external value is copied in only while no drag is
 * active. The Float overload wraps its value in a lambda and delegates here.
 */
package com.elsalix.uikit.control

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.component.LiquidSlider
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 通用滑块组件。
 */
@Composable
fun ZafiroSlider(
    value: () -> Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    visibilityThreshold: Float = (valueRange.endInclusive - valueRange.start) / 1000f,
    onValueCommit: ((Float) -> Unit)? = null,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = SliderDefaults.colors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // 包装回调以跟踪进度
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // Reading callbacks through these holders means the remembered lambdas below call the
    // callbacks from the latest composition.
    val currentOnValueCommit by rememberUpdatedState(onValueCommit)
    val currentOnValueChangeFinished by rememberUpdatedState(onValueChangeFinished)

    // Set true by the first value change and false on finish; while true, the thumb and tick
    // highlight show dragValue instead of value().
    var isDragging by remember { mutableStateOf(false) }
    // Holds the snapped value during a drag; it starts from, and when idle follows, the caller's
    // value.
    var dragValue by remember { mutableFloatStateOf(value()) }
    // Last value reported for a stepped slider, so a callback fires only when the snapped value
    // lands on a different tick.
    var lastTickValue by remember { mutableFloatStateOf(value()) }

    // 同步外部 value 到 dragValue
    // 当不拖动时，dragValue 应该跟随外部 value
    // 当拖动时，dragValue 由用户控制
    LaunchedEffect(value()) {
        // External changes are ignored mid-drag so that the caller's value cannot overwrite the
        // thumb position the user is moving.
        if (!isDragging) {
            dragValue = value()
            lastTickValue = value()
        }
    }

    val haptics = LocalHapticFeedback.current

    // 使用内部的 onValueChange 拦截器来更新 dragValue 和反馈
    val internalOnValueChange: (Float) -> Unit = remember(steps, valueRange, haptics, currentOnValueChange) {
        { raw: Float ->
            isDragging = true
            // For steps <= 0 this is the raw value; otherwise it is the nearest tick, e.g. range
            // 0..1 with steps 3 turns raw 0.3 into 0.25.
            val snappedValue = snap(steps, valueRange, raw)
            dragValue = snappedValue

            // A stepped slider reports only on tick changes: raw 0.3 then 0.34 both snap to 0.25,
            // so the second gives no haptic and no callback.
            if (steps > 0) {
                // 进入新的 Tick 区间
                if (abs(snappedValue - lastTickValue) > 0.0001f) {
                    lastTickValue = snappedValue
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    currentOnValueChange(snappedValue)
                }
            } else {
                // 连续滑块
                lastTickValue = snappedValue
                // A continuous slider forwards every raw value unchanged.
                currentOnValueChange(snappedValue)
            }
        }
    }

    val internalOnValueChangeFinished: () -> Unit = remember(
        steps,
        valueRange,
        currentOnValueChange,
        currentOnValueCommit,
        currentOnValueChangeFinished
    ) {
        {
            // Clearing the flag first lets the LaunchedEffect sync resume for later external
            // changes.
            isDragging = false
            // The final value is snapped again and reported even when it equals the last tick, so
            // listeners always see the end value before commit and finish.
            val finalValue = snap(steps, valueRange, dragValue)
            dragValue = finalValue
            lastTickValue = finalValue

            // 无论是否有 Tick，都触发最终值回调
            currentOnValueChange(finalValue)
            currentOnValueCommit?.invoke(finalValue)
            currentOnValueChangeFinished?.invoke()
        }
    }

    // The theme style picks the rendering; only LiquidGlass, Material3 and Material3Expressive are
    // handled.
    val style = LocalThemeStyle.current

    when (style) {
        ThemeStyle.LiquidGlass -> {
            Column(
                modifier = modifier
            ) {
                // LiquidSlider always reads dragValue, which tracks value() through the sync
                // effect whenever no drag is active.
                LiquidSlider(
                    value = { dragValue },
                    onValueChange = internalOnValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    valueRange = valueRange,
                    steps = steps,
                    visibilityThreshold = visibilityThreshold,
                    onValueChangeFinished = internalOnValueChangeFinished
                )

                // 如果有步长，手动绘制刻度点
                if (steps > 0) {
                    val primary = MaterialTheme.colorScheme.primary
                    val outlineVariant = MaterialTheme.colorScheme.outlineVariant
                    // When idle, the highlighted dot follows the caller's value rather than the
                    // internal copy.
                    val displayedValue = if (isDragging) dragValue else value()

                    Canvas(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .padding(vertical = 2.dp)
                    ) {
                        // steps + 1 intervals give steps + 2 dots, which is why the loop runs
                        // 0..stepCount inclusive.
                        val stepCount = steps + 1
                        val tickSpacing = (valueRange.endInclusive - valueRange.start) / stepCount

                        for (i in 0..stepCount) {
                            // A dot counts as current when the displayed value lies within half a
                            // spacing of it; with spacing 0.25, value 0.3 highlights the 0.25 dot.
                            val tickValue = valueRange.start + i * tickSpacing
                            // 判断是否处于或接近当前刻度点
                            val isCurrentTick = abs(displayedValue - tickValue) < tickSpacing / 2f

                            val isStart = i == 0
                            val isEnd = i == stepCount
                            // Dots sit at even fractions of the width, inset 10dp on each side;
                            // the start and end cases equal the general formula at i = 0 and i =
                            // stepCount.
                            val horizontalPadding = 10.dp.toPx()
                            val x = when {
                                isStart -> horizontalPadding
                                isEnd -> size.width - horizontalPadding
                                else -> horizontalPadding + (size.width - horizontalPadding * 2) * (i.toFloat() / stepCount)
                            }

                            // The current dot is drawn larger and in primary; the others are
                            // smaller and translucent.
                            drawCircle(
                                color = if (isCurrentTick) primary else outlineVariant.copy(alpha = 0.6f),
                                radius = if (isCurrentTick) 3.dp.toPx() else 2.dp.toPx(),
                                center = Offset(x, size.height / 2f)
                            )
                        }
                    }
                }
            }
        }

        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> {
            // Same displayed-value rule as the dots, so the Material thumb follows dragValue only
            // while dragging.
            val displayedValue = if (isDragging) dragValue else value()

            Slider(
                value = displayedValue,
                onValueChange = internalOnValueChange,
                modifier = modifier,
                enabled = enabled,
                valueRange = valueRange,
                steps = steps,
                onValueChangeFinished = internalOnValueChangeFinished,
                colors = colors,
                interactionSource = interactionSource
            )
        }
    }
}

/**
 * Plain-value overload: a new lambda is remembered each time the value changes, so the key value()
 * in the sync effect restarts with the new number.
 */
@Composable
fun ZafiroSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    visibilityThreshold: Float = (valueRange.endInclusive - valueRange.start) / 1000f,
    onValueCommit: ((Float) -> Unit)? = null,
    onValueChangeFinished: (() -> Unit)? = null,
    colors: SliderColors = SliderDefaults.colors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    val currentValue by rememberUpdatedState(value)
    ZafiroSlider(
        value = remember<() -> Float>(currentValue) { { currentValue } },
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        visibilityThreshold = visibilityThreshold,
        onValueCommit = onValueCommit,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors,
        interactionSource = interactionSource
    )
}

/**
 * 核心吸附逻辑：将原始值映射到最近的合法刻度
 */
private fun snap(steps: Int, valueRange: ClosedFloatingPointRange<Float>, raw: Float): Float {
    // No steps means no snapping and no clamping: raw values outside the range come back
    // unchanged.
    if (steps <= 0) return raw
    val intervalCount = steps + 1
    val intervalLength = (valueRange.endInclusive - valueRange.start) / intervalCount
    // The value is rounded to the nearest interval index, clamped, then mapped back. For example,
    // range 0..10 with steps 4 gives 5 intervals of length 2. Raw 6.9 becomes index 3.45, rounded
    // to 3, giving 6. Raw 12 becomes index 6, clamped to 5, giving 10.
    val segmentIndex = ((raw - valueRange.start) / intervalLength)
        .roundToInt()
        .coerceIn(0, intervalCount)
    return (valueRange.start + segmentIndex * intervalLength).coerceIn(valueRange)
}
