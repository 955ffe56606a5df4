/*
 * Zafiro-named wrappers forward each padding query, the preview provider and the title-bar
 * collapse report unchanged to the Liquid infra functions; LocalZafiroScreenContentContext is the
 * same CompositionLocal object as the Liquid one, so a value provided under either name is visible
 * through both.
 */
package com.elsalix.uikit.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.infra.LiquidScreenContentContext
import com.elsalix.uikit.infra.LocalLiquidScreenContentContext
import com.elsalix.uikit.infra.ProvideLiquidScreenContentForPreview
import com.elsalix.uikit.infra.liquidScreenActionButtonBottomPadding
import com.elsalix.uikit.infra.liquidScreenBottomPadding
import com.elsalix.uikit.infra.liquidScreenTopPadding

/**
 * 统一主题屏幕内容 padding 语义契约。
 *
 * 设计参考 Liquid 的 `LiquidScreenContentContext`，只是把命名收敛到 Zafiro 自己的 API 面。
 */
val LocalZafiroScreenContentContext: ProvidableCompositionLocal<LiquidScreenContentContext> =
    LocalLiquidScreenContentContext

/**
 * The result, and how extra is combined with it, comes entirely from liquidScreenTopPadding.
 */
@Composable
fun zafiroScreenTopPadding(
    extra: Dp = 0.dp,
): Dp {
    return liquidScreenTopPadding(extra = extra)
}

/**
 * Same forwarding as the top padding, for the bottom inset.
 */
@Composable
fun zafiroScreenBottomPadding(
    extra: Dp = 0.dp,
): Dp {
    return liquidScreenBottomPadding(extra = extra)
}

/**
 * Bottom spacing for a floating action button, computed by the Liquid helper.
 */
@Composable
fun zafiroActionButtonBottomPadding(
    extra: Dp = 0.dp,
): Dp {
    return liquidScreenActionButtonBottomPadding(extra = extra)
}

/**
 * Preview 工具：显式注入与 Zafiro 一致的 screen content 默认值。
 */
@Composable
fun ProvideZafiroScreenContentForPreview(
    topPadding: Dp = 0.dp,
    bottomPadding: Dp = 0.dp,
    actionButtonBottomPadding: Dp = 24.dp,
    isTitleCollapsible: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The action button padding defaults to 24.dp while the other paddings default to zero.
    ProvideLiquidScreenContentForPreview(
        topPadding = topPadding,
        bottomPadding = bottomPadding,
        actionButtonBottomPadding = actionButtonBottomPadding,
        isTitleCollapsible = isTitleCollapsible,
        content = content,
    )
}

@Composable
fun ReportTitleBarCollapsed(isCollapsed: () -> Boolean) {
    // The fully qualified name is required because an unqualified call would resolve to this
    // same-named function and recurse forever.
    com.elsalix.uikit.infra.ReportTitleBarCollapsed(isCollapsed)
}
