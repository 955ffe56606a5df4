/*
 * Shows a settings-style card that the user can drag sideways; a long enough drag asks the caller
 * to remove it. The pointer handler collects the horizontal drag into rawDistance, which gives a
 * clamped 0..1 progress and a damped display offset, both animated. Progress blends the background
 * towards the error colour, fades in the dismiss icon and recolours the text, while the offset
 * slides the surface. On release, the handler reads progress against DeleteProgressThreshold, may
 * call the latest onDismissRequest, and always resets rawDistance so the card eases back into
 * place.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.infra.component.settings.item.SettingHeaderRowLayout
import com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot
import com.elsalix.uikit.infra.component.settings.item.SettingsTokens
import com.elsalix.uikit.infra.shape.G2CardShape

import kotlin.math.absoluteValue
import kotlin.math.exp

/**
 * # SwipeDismissSettingsItemCard
 *
 * 向左或向右滑动后移除的 Settings 风格卡片。
 *
 * ## 设计原因
 * 该组件用于承载“滑动即删除”的列表交互，在复用 [SettingsItemSurface] 统一 surface 壳的同时，
 * 使用 [SettingHeaderRowLayout] 保持标题、尾部操作和 summary 的稳定排版。
 *
 * ## 示例
 * ```
 * val trailingAction = remember { SettingTrailingSlot.ActionText("编辑", onClick = { }) }
 *
 * SwipeDismissSettingsItemCard(
 *     title = "微信",
 *     summary = "com.tencent.mm",
 *     trailingSlot = trailingAction,
 *     onClick = {},
 *     onDismissRequest = {}
 * )
 * ```
 */
@Composable
fun SwipeDismissSettingsItemCard(
    title: String,
    onClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    summary: String? = null,
    leadingSlot: SettingLeadingSlot = SettingLeadingSlot.None,
    trailingSlot: SettingTrailingSlot = SettingTrailingSlot.None,
    leadingContent: (@Composable () -> Unit)? = null,
    showChevron: Boolean = false,
    trailingActionText: String? = null,
    onTrailingActionClick: (() -> Unit)? = null,
    highlightPulseKey: Any? = null,
    highlightPulseDurationMillis: Int = 500,
    enabled: Boolean = true,
    swipeEnabled: Boolean = true,
    threshold: Dp = SwipeDismissSettingsItemDefaults.Threshold,
    iconAnchor: Dp = SwipeDismissSettingsItemDefaults.IconAnchor,
    dampingRange: Dp = SwipeDismissSettingsItemDefaults.DampingRange,
    dismissIcon: ImageVector = Icons.Default.Delete,
) {
    // An explicit leadingSlot wins over leadingContent, which is only wrapped in Custom when no
    // slot is given.
    val effectiveLeadingSlot = remember(leadingSlot, leadingContent) {
        when {
            leadingSlot !is SettingLeadingSlot.None -> leadingSlot
            leadingContent != null -> SettingLeadingSlot.Custom(leadingContent)
            else -> SettingLeadingSlot.None
        }
    }
    // Precedence is explicit trailingSlot, then non-blank action text (which carries the chevron
    // flag), then a bare chevron. onTrailingActionClick is a key so that a new lambda rebuilds the
    // ActionText.
    val effectiveTrailingSlot =
        remember(trailingSlot, trailingActionText, showChevron, onTrailingActionClick) {
            when {
                trailingSlot !is SettingTrailingSlot.None -> trailingSlot
                !trailingActionText.isNullOrBlank() -> SettingTrailingSlot.ActionText(
                    text = trailingActionText,
                    showChevron = showChevron,
                    onClick = onTrailingActionClick
                )

                showChevron -> SettingTrailingSlot.Chevron()
                else -> SettingTrailingSlot.None
            }
        }
    val density = LocalDensity.current
    // The pointerInput below is keyed on this pixel value, so a change in density or threshold
    // restarts the gesture handler with the new value.
    val dismissalThresholdPx = with(density) { threshold.toPx() }
    val resistanceRangePx = with(density) { dampingRange.toPx() }

    // The gesture coroutine outlives recompositions, so it reads the callback through this state
    // to reach the newest lambda without restarting.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)
    // Signed distance in px: positive for a leftward drag, negative for a rightward one, because
    // each horizontal delta is added with its sign flipped.
    var rawDistance by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // For example, with a threshold of 100 px, rawDistance -50 gives 0.5, and both 150 and -300
    // give 1.
    val progress = (rawDistance.absoluteValue / dismissalThresholdPx).coerceIn(0f, 1f)
    // A zero-length tween while dragging makes the visuals track the finger exactly; after release
    // the 120 ms tween animates the reset back to 0.
    val visualProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(if (isDragging) 0 else 120),
        label = "swipeDismissProgress"
    )
    val visualDistance by animateFloatAsState(
        targetValue = visualSignedDistancePx(rawDistance, dismissalThresholdPx, resistanceRangePx),
        animationSpec = tween(if (isDragging) 0 else 120),
        label = "swipeDismissDistance"
    )
    // Filled in by the header layout through onTrailingBoundsChanged, and passed to the surface
    // only while a trailing action is active.
    var trailingActionBounds by remember { mutableStateOf<Rect?>(null) }
    // Only an ActionText slot supplies a click handler; a disabled card has none.
    val trailingAction = if (enabled) {
        (effectiveTrailingSlot as? SettingTrailingSlot.ActionText)?.onClick
    } else {
        null
    }
    val shape = G2CardShape(SettingsTokens.cardCornerRadius)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                lerp(MaterialTheme.colorScheme.surfaceContainerLow, MaterialTheme.colorScheme.error, visualProgress),
                shape
            )
            .then(
                if (!enabled || !swipeEnabled) {
                    Modifier
                } else {
                    Modifier.pointerInput(dismissalThresholdPx) {
                        awaitEachGesture {
                            // Puts the card back at rest without asking for dismissal, used when
                            // the gesture is not a completed horizontal drag.
                            fun cancelHorizontalDrag() {
                                isDragging = false
                                rawDistance = 0f
                            }

                            // 松手时按最终滑动距离判断是否触发移除，并把卡片复位
                            fun finishHorizontalDrag() {
                                isDragging = false
                                // Computed before rawDistance is reset, since after the reset the
                                // progress would read as 0.
                                val endProgress =
                                    (rawDistance.absoluteValue / dismissalThresholdPx).coerceIn(0f, 1f)
                                rawDistance = 0f
                                if (endProgress >= SwipeDismissSettingsItemDefaults.DeleteProgressThreshold) {
                                    currentOnDismissRequest()
                                }
                            }

                            // requireUnconsumed = false lets a swipe begin even when a child, such
                            // as the clickable surface, has already consumed the down event.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            var pointerId = down.id
                            var dragAxis = DragAxis.Undecided
                            // Only a horizontal decision consumes the change and records the
                            // movement past the slop. Otherwise the change is left unconsumed for
                            // other handlers, such as a vertically scrolling parent.
                            val initialSlopEvent = awaitTouchSlopOrCancellation(pointerId) { change, overSlop ->
                                pointerId = change.id
                                dragAxis = resolveDragAxis(overSlop.x, overSlop.y)
                                if (dragAxis == DragAxis.Horizontal) {
                                    isDragging = true
                                    rawDistance += -overSlop.x
                                    change.consume()
                                }
                            }
                            // A null result means the pointer went up or the event was consumed
                            // elsewhere before a horizontal slop was accepted.
                            if (initialSlopEvent == null) {
                                cancelHorizontalDrag()
                                return@awaitEachGesture
                            }
                            // Any axis other than Horizontal leaves the gesture to others, so the
                            // card stays where it is.
                            when (dragAxis) {
                                DragAxis.Vertical, DragAxis.Undecided -> {
                                    cancelHorizontalDrag()
                                    return@awaitEachGesture
                                }

                                DragAxis.Horizontal -> Unit
                            }
                            // Each move is consumed only when it has horizontal motion.
                            // Vertical-only jitter is left alone, but its zero delta still adds
                            // nothing.
                            val dragCompleted = drag(pointerId) { change ->
                                val positionChangeX = change.positionChange().x
                                if (positionChangeX != 0f) {
                                    change.consume()
                                }
                                rawDistance += -positionChangeX
                            }
                            // drag returns true when the pointer lifts normally; a cancelled drag
                            // only resets and never dismisses.
                            if (dragCompleted) {
                                finishHorizontalDrag()
                            } else {
                                cancelHorizontalDrag()
                            }
                        }
                    }
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            dismissIcon,
            null,
            modifier = Modifier.align(
                if (rawDistance < 0f) {
                    Alignment.CenterStart
                } else {
                    Alignment.CenterEnd
                }
            ).then(
                if (rawDistance < 0f) {
                    Modifier.padding(start = iconAnchor)
                } else {
                    Modifier.padding(end = iconAnchor)
                }
            ).alpha(visualProgress).size(22.dp),
            tint = MaterialTheme.colorScheme.onError
        )

        // The offset is negated because positive distance means leftward, so rawDistance 40 shifts
        // the surface 40 px left.
        SettingsItemSurface(
            modifier = Modifier.offset { IntOffset(x = -visualDistance.toInt(), y = 0) },
            enabled = enabled,
            minHeight = SettingsTokens.itemMinHeight,
            contentPadding = SettingsTokens.contentPadding,
            highlightPulseKey = highlightPulseKey,
            highlightPulseDurationMillis = highlightPulseDurationMillis,
            shape = shape,
            onClick = onClick,
            onTrailingActionClick = if (enabled) trailingAction else null,
            trailingActionBoundsInWindow = if (trailingAction != null) trailingActionBounds else null,
        ) {
            // Title and summary colours blend towards onError at the same rate as the background,
            // so the text stays readable on the error fill.
            SettingHeaderRowLayout(
                leadingSlot = effectiveLeadingSlot,
                title = title,
                summary = summary,
                trailingSlot = effectiveTrailingSlot,
                enabled = enabled,
                titleColor = lerp(MaterialTheme.colorScheme.onSurface, MaterialTheme.colorScheme.onError, visualProgress),
                summaryColor = lerp(MaterialTheme.colorScheme.onSurfaceVariant, MaterialTheme.colorScheme.onError, visualProgress),
                onCardClick = onClick,
                onTrailingBoundsChanged = { trailingActionBounds = it }
            )
        }
    }
}

// 未超过阈值时按原距离位移，超过后按指数曲线施加阻尼，最多再多出 resistanceRangePx
private fun visualSignedDistancePx(
    signedRawDistancePx: Float,
    thresholdPx: Float,
    resistanceRangePx: Float
): Float {
    // A zero distance counts as positive, which returns 0 either way.
    val sign = if (signedRawDistancePx >= 0f) 1f else -1f
    val rawUnsigned = signedRawDistancePx.absoluteValue
    // Within the threshold the display follows the finger one-to-one.
    if (rawUnsigned <= thresholdPx) {
        return sign * rawUnsigned
    }
    val overshoot = rawUnsigned - thresholdPx
    // The extra offset approaches resistanceRangePx but never reaches it. With a threshold of 100,
    // a range of 40 and a raw distance of 140, the overshoot is 40 and resisted = 40·(1−e⁻¹) ≈
    // 25.3, so the card shows at 125.3.
    val resisted = resistanceRangePx * (1f - exp(-(overshoot / resistanceRangePx)))
    return sign * (thresholdPx + resisted)
}

// 某一轴的位移超过另一轴的 1.2 倍时才判定拖动方向
internal fun resolveDragAxis(deltaX: Float, deltaY: Float): DragAxis {
    // Compares magnitudes only, so the direction of travel does not affect the axis chosen.
    val absX = deltaX.absoluteValue
    val absY = deltaY.absoluteValue
    // Horizontal is tested first. For any ratio of 1 or more, equal magnitudes such as (5, 5) fail
    // both tests and stay Undecided.
    return when {
        absX > absY * SwipeDismissSettingsItemDefaults.HorizontalBiasRatio -> DragAxis.Horizontal
        absY > absX * SwipeDismissSettingsItemDefaults.HorizontalBiasRatio -> DragAxis.Vertical
        else -> DragAxis.Undecided
    }
}
