package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 软件窗体内容上下文。
 *
 * 提供页面内容需要的动态尺寸，例如操作按钮的底部边距。
 */
class LiquidScreenContentContext(
    val topPadding: Dp,
    val bottomPadding: Dp,
    val actionButtonBottomPadding: Dp,
    val isTitleCollapsible: Boolean = true,
)

/**
 * Provided by LiquidScreen; outside a screen every padding is 0.
 */
val LocalLiquidScreenContentContext = compositionLocalOf {
    LiquidScreenContentContext(
        topPadding = 0.dp,
        bottomPadding = 0.dp,
        actionButtonBottomPadding = 0.dp,
    )
}

/**
 * Room above the content: the top bar's height plus extra.
 */
@Composable
fun liquidScreenTopPadding(extra: Dp = 0.dp): Dp =
    LocalLiquidScreenContentContext.current.topPadding + extra

/**
 * Room below the content: the navigation bar plus the screen's bottom spacing, plus extra.
 */
@Composable
fun liquidScreenBottomPadding(extra: Dp = 0.dp): Dp =
    LocalLiquidScreenContentContext.current.bottomPadding + extra

@Composable
fun liquidScreenActionButtonBottomPadding(extra: Dp = 0.dp): Dp =
    LocalLiquidScreenContentContext.current.actionButtonBottomPadding + extra

/**
 * Preview 工具：在没有 LiquidScreen 的情况下注入内容上下文。
 */
@Composable
fun ProvideLiquidScreenContentForPreview(
    topPadding: Dp = 0.dp,
    bottomPadding: Dp = 0.dp,
    actionButtonBottomPadding: Dp = 24.dp,
    isTitleCollapsible: Boolean = true,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalLiquidScreenContentContext provides
            LiquidScreenContentContext(
                topPadding = topPadding,
                bottomPadding = bottomPadding,
                actionButtonBottomPadding = actionButtonBottomPadding,
                isTitleCollapsible = isTitleCollapsible,
            ),
        content = content,
    )
}
