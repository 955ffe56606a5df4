package com.elsalix.uikit.infra

import androidx.compose.ui.unit.Dp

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
