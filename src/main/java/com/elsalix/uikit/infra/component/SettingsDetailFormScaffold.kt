/*
 * Builds a settings form page: a scrollable column of caller content with an optional description
 * and error line, plus a primary button (optionally paired with a secondary one) overlaid at the
 * bottom of a Box. One ScrollState drives the column, the scrollbar adapter and the title-bar
 * collapse report. Form fields reach the shared SettingsFormKeyboardAvoidance through a
 * composition local; whenever its activeKey is non-null, a per-frame loop compares the field's
 * bounds with the current IME height and scrolls the column just far enough to lift the field
 * above the keyboard.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.button.ZafiroButton
import com.elsalix.uikit.button.ZafiroTonalButton
import com.elsalix.uikit.infra.ReportTitleBarCollapsed
import com.elsalix.uikit.infra.liquidScreenActionButtonBottomPadding
import com.elsalix.uikit.infra.liquidScreenBottomPadding
import com.elsalix.uikit.infra.liquidScreenTopPadding
import com.elsalix.uikit.infra.scrollbar.LiquidScrollableContainer
import com.elsalix.uikit.infra.scrollbar.rememberLiquidOverscrollController
import com.elsalix.uikit.infra.scrollbar.rememberScrollStateAdapter

/**
 * Hard cap on loop iterations per active key; when the keyboard is hidden the loop can never
 * settle, so this cap is what ends it.
 */
private const val MaxAvoidanceFrames = 120
/**
 * Consecutive stable frames needed before stopping; because the first frame always counts as a
 * keyboard change, the earliest possible stop is frame 4.
 */
private const val SettledFramesToStop = 3
private val SettingsFormAvoidanceMargin = 12.dp

/**
 * 设置详情页表单脚手架：可滚动的表单内容区，加上固定在底部的主按钮（可选同排辅助按钮）。
 *
 * 表单内容通过 [LocalSettingsFormKeyboardAvoidance] 拿到同一个 [SettingsFormKeyboardAvoidance]。
 * 存在活跃目标时，每帧读取 [WindowInsets.ime] 的底部高度，若目标 bounds 底边（加上 [SettingsFormAvoidanceMargin]）
 * 落在键盘上沿之下，就用 [ScrollState.scrollTo] 把内容滚上去。
 * 键盘高度连续 [SettledFramesToStop] 帧不变且无需补偿，或累计达到 [MaxAvoidanceFrames] 帧时停止。
 *
 * @param actionText 主按钮文案
 * @param onActionClick 主按钮回调
 * @param modifier 根布局 Modifier
 * @param description 顶部描述文本，默认 `null` 不展示
 * @param inlineErrorText 表单错误文本，默认 `null` 不展示
 * @param actionEnabled 底部主按钮是否可点，默认 `true`
 * @param secondaryActionText 与主按钮同排的辅助按钮文案，默认 `null` 保留单按钮布局
 * @param secondaryActionEnabled 辅助按钮是否可点，默认 `true`
 * @param onSecondaryActionClick 辅助按钮回调，默认 `null` 表示不展示同排双按钮
 * @param onBackgroundTap 表单内容区点击回调
 * @param contentBottomPadding 可滚动内容区的底部留白；`null` 时用 [liquidScreenBottomPadding]
 * @param actionButtonBottomPadding 底部按钮的底部留白；`null` 时用 [liquidScreenActionButtonBottomPadding]，可与 [contentBottomPadding] 设成不同值
 * @param actionButtonDarkContainerColor 暗色模式底部主按钮容器颜色；暗/亮两个值都指定时按深浅色切换，只指定一个时使用该值，都为 `Color.Unspecified` 时用主题 primary
 * @param actionButtonLightContainerColor 亮色模式底部主按钮容器颜色
 * @param actionButtonDarkContentColor 暗色模式底部主按钮内容颜色；规则同容器颜色，都未指定时用主题 onPrimary
 * @param actionButtonLightContentColor 亮色模式底部主按钮内容颜色
 * @param content Column 作用域内的可滚动表单内容
 */
@Composable
fun SettingsDetailFormScaffold(
    actionText: String,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    inlineErrorText: String? = null,
    actionEnabled: Boolean = true,
    secondaryActionText: String? = null,
    secondaryActionEnabled: Boolean = true,
    onSecondaryActionClick: (() -> Unit)? = null,
    onBackgroundTap: (() -> Unit)? = null,
    contentBottomPadding: Dp? = null,
    actionButtonBottomPadding: Dp? = null,
    actionButtonDarkContainerColor: Color = Color.Unspecified,
    actionButtonLightContainerColor: Color = Color.Unspecified,
    actionButtonDarkContentColor: Color = Color.Unspecified,
    actionButtonLightContentColor: Color = Color.Unspecified,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Saved with ScrollState.Saver so the scroll offset survives configuration changes and process
    // recreation.
    val scrollState = rememberSaveable(saver = ScrollState.Saver) { ScrollState(initial = 0) }
    val overscrollController = rememberLiquidOverscrollController()
    // The lambda reports collapsed whenever the column is scrolled below its top or the overscroll
    // offset is negative.
    ReportTitleBarCollapsed { scrollState.value > 0 || overscrollController.overscrollOffset.value < 0f }
    // 通过 [LocalSettingsFormKeyboardAvoidance] 提供给表单内容
    val keyboardAvoidance = remember { SettingsFormKeyboardAvoidance() }
    // The host view's height is the reference line that the IME bottom inset is subtracted from to
    // locate the keyboard's top edge.
    val hostView = LocalView.current
    val density = LocalDensity.current
    // Reading the IME inset during composition recomposes on each keyboard height change;
    // rememberUpdatedState lets the running loop see the newest value without restarting the
    // effect.
    val imeBottomPx = WindowInsets.ime.getBottom(density)
    val latestImeBottomPx by rememberUpdatedState(imeBottomPx)
    // Converted once per composition, so a density change takes effect through recomposition.
    val avoidanceMarginPx = with(density) { SettingsFormAvoidanceMargin.toPx() }
    val activeKey = keyboardAvoidance.activeKey
    // Keyed on activeKey alone: a new target cancels the running loop and starts a fresh one, and
    // a null key stops compensation.
    LaunchedEffect(activeKey) {
        // 仅在存在活跃避让目标时运行补偿循环
        if (activeKey == null) return@LaunchedEffect
        var frames = 0
        var settledFrames = 0
        // -1 can never equal a real inset, so the first iteration always counts as a keyboard
        // change.
        var lastImePx = -1
        // NaN compares unequal to every bottom, so the first positive delta is always acted on.
        var actedBoundsBottom = Float.NaN
        // Waits one frame so the first measurement uses bounds and insets from a frame after the
        // key changed.
        withFrameNanos { }
        while (true) {
            frames++
            val imeBottomPx = latestImeBottomPx
            val activeRect = keyboardAvoidance.activeBounds
            val keyboardJustChanged = imeBottomPx != lastImePx
            lastImePx = imeBottomPx
            // 目标底边（含留白）超出键盘上沿的像素
            val deltaPx = if (imeBottomPx > 0 && activeRect != null) {
                // Example: view height 2400px, IME 900px gives coveredStart 1500; a bounds bottom
                // of 1520 with a 36px margin (12dp at density 3) yields deltaPx 56.
                val coveredStart = (hostView.height - imeBottomPx).toFloat()
                (activeRect.bottom + avoidanceMarginPx - coveredStart)
            } else {
                0f
            }
            // Comparing with actedBoundsBottom keeps the same bounds from being scrolled for again
            // on later frames while the target's reported bounds stay unchanged.
            if (deltaPx > 0f && activeRect != null && activeRect.bottom != actedBoundsBottom) {
                // 只有滚动位置确实改变才记下已处理的 bounds 底边；否则下一帧可再次尝试
                val prePx = scrollState.value
                // The fraction is truncated, and the result is clamped to maxValue, so near the
                // end of the content the target may stay partly covered.
                val nextPx = (prePx + deltaPx).toInt().coerceIn(0, scrollState.maxValue)
                scrollState.scrollTo(nextPx)
                // If scrollTo left the offset unchanged (e.g. already at maxValue), NaN is stored
                // so the next frame may try again.
                actedBoundsBottom = if (scrollState.value != prePx) activeRect.bottom else Float.NaN
            }
            val stable =
                imeBottomPx > 0 && !keyboardJustChanged && deltaPx <= 0f
            settledFrames = if (stable) settledFrames + 1 else 0
            // Either the frame cap or enough settled frames ends the loop; it restarts only when
            // activeKey changes.
            if (frames >= MaxAvoidanceFrames || settledFrames >= SettledFramesToStop) {
                break
            }
            withFrameNanos { }
        }
    }
    // Two separate paddings: one for the scrolling content, one for the overlaid buttons.
    val resolvedContentBottomPadding = contentBottomPadding ?: liquidScreenBottomPadding()
    val resolvedActionButtonBottomPadding =
        actionButtonBottomPadding ?: liquidScreenActionButtonBottomPadding()

    val contentModifier = if (onBackgroundTap != null) {
        // pointerInput is keyed on the callback so a new lambda restarts tap detection; it sits on
        // the whole column, so taps on its padding count as well.
        Modifier.pointerInput(onBackgroundTap) { detectTapGestures { onBackgroundTap() } }
    } else {
        Modifier
    }

    val scrollbarViewState = rememberScrollStateAdapter(scrollState, overscrollController)
    // Ends the scrollbar track above the overlaid buttons: their bottom padding, reserved button
    // height and root spacing.
    val scrollbarEndPaddingSpace =
        resolvedActionButtonBottomPadding + SettingsDetailPageDefaults.actionButtonReservedHeight + SettingsDetailPageDefaults.rootVerticalSpacing
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        LiquidScrollableContainer(
            scrollbarViewState,
            overscrollController,
            modifier = Modifier.fillMaxSize(),
            topClearance = liquidScreenTopPadding(SettingsDetailPageDefaults.verticalPadding),
            bottomClearance = scrollbarEndPaddingSpace,
        ) {
            // imePadding comes before verticalScroll, so the viewport shrinks by the keyboard
            // height and maxValue grows by the same amount, which gives scrollTo room to lift the
            // lower fields.
            Column(
                modifier = contentModifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(scrollState)
                    .padding(horizontal = SettingsDetailPageDefaults.horizontalPadding)
                    .padding(
                        top = liquidScreenTopPadding(SettingsDetailPageDefaults.verticalPadding),
                        bottom = resolvedContentBottomPadding + SettingsDetailPageDefaults.rootVerticalSpacing +
                                SettingsDetailPageDefaults.actionButtonReservedHeight,
                    ),
                verticalArrangement = Arrangement.spacedBy(SettingsDetailPageDefaults.contentVerticalSpacing),
            ) {
                if (!description.isNullOrBlank()) {
                    PageDescriptionText(description)
                }
                // Only the caller's content gets the avoidance provider; the description and the
                // error text are outside it.
                CompositionLocalProvider(LocalSettingsFormKeyboardAvoidance provides keyboardAvoidance) {
                    content()
                }

                if (!inlineErrorText.isNullOrBlank()) {
                    Text(
                        text = inlineErrorText,
                        modifier = Modifier.padding(horizontal = SettingsDetailPageDefaults.inlineErrorHorizontalPadding),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        val isDark = LocalAppDarkTheme.current
        // Both colors set picks by theme; only light set uses light in both themes; neither set
        // falls back to primary.
        val effectiveActionButtonContainerColor = when {
            actionButtonDarkContainerColor != Color.Unspecified &&
                actionButtonLightContainerColor != Color.Unspecified ->
                if (isDark) actionButtonDarkContainerColor else actionButtonLightContainerColor
            actionButtonDarkContainerColor == Color.Unspecified ->
                if (actionButtonLightContainerColor != Color.Unspecified) {
                    actionButtonLightContainerColor
                } else {
                    MaterialTheme.colorScheme.primary
                }

            else -> actionButtonDarkContainerColor
        }
        // Same resolution as the container color, with onPrimary as the fallback.
        val effectiveActionButtonContentColor = when {
            actionButtonDarkContentColor != Color.Unspecified &&
                actionButtonLightContentColor != Color.Unspecified ->
                if (isDark) actionButtonDarkContentColor else actionButtonLightContentColor
            actionButtonDarkContentColor == Color.Unspecified ->
                if (actionButtonLightContentColor != Color.Unspecified) {
                    actionButtonLightContentColor
                } else {
                    MaterialTheme.colorScheme.onPrimary
                }

            else -> actionButtonDarkContentColor
        }
        // Both the text and the callback are needed for the two-button row; either one alone gives
        // the single full-width button.
        if (secondaryActionText != null && onSecondaryActionClick != null) {
            // Drawn after the scroll container inside the Box, so the buttons sit on top of the
            // scrolling content instead of taking layout space.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(
                        start = SettingsDetailPageDefaults.horizontalPadding,
                        end = SettingsDetailPageDefaults.horizontalPadding,
                        bottom = resolvedActionButtonBottomPadding,
                    ),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons take weight 1f, so each gets half of the width left after the 12dp
                // gap.
                ZafiroButton(
                    text = actionText,
                    onClick = onActionClick,
                    modifier = Modifier.weight(1f),
                    enabled = actionEnabled,
                    containerColor = effectiveActionButtonContainerColor,
                    contentColor = effectiveActionButtonContentColor,
                    buttonHeight = SettingsDetailPageDefaults.actionButtonReservedHeight,
                )
                // The light and dark container colors are the same, so the secondary button looks
                // alike in both themes.
                ZafiroTonalButton(
                    text = secondaryActionText,
                    onClick = onSecondaryActionClick,
                    modifier = Modifier.weight(1f),
                    enabled = secondaryActionEnabled,
                    lightContainerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                    darkContainerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    buttonHeight = SettingsDetailPageDefaults.actionButtonReservedHeight,
                )
            }
        } else {
            // The single button takes the full width inside the same side and bottom padding as
            // the two-button row.
            ZafiroButton(
                text = actionText,
                onClick = onActionClick,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(
                        start = SettingsDetailPageDefaults.horizontalPadding,
                        end = SettingsDetailPageDefaults.horizontalPadding,
                        bottom = resolvedActionButtonBottomPadding,
                    ),
                enabled = actionEnabled,
                containerColor = effectiveActionButtonContainerColor,
                contentColor = effectiveActionButtonContentColor,
                buttonHeight = SettingsDetailPageDefaults.actionButtonReservedHeight,
            )
        }
    }
}
