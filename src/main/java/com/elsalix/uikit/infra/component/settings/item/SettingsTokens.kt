package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 设置项的 token"单一真相源"：字体尺寸、边距等命名常量唯一注册处
 *
 * 仅集中"数字 / 字号"这类纯值决策；布局拓扑决策（enum / 分支）不在此处
 */
object SettingsTokens {

    // region 尺寸 & 边距
    /**
     * 卡片外边距
     */
    val CardPaddingHorizontal: Dp = 16.dp

    /**
     * 卡片外边距
     */
    val CardPaddingVertical: Dp = 8.dp

    /**
     * card 圆角
     */
    val cardCornerRadius: Dp = 28.dp

    /**
     * 内边距
     */
    val contentPaddingStart: Dp = 20.dp

    /**
     * 内边距
     */
    val contentPaddingEnd: Dp = 16.dp

    /**
     * 内边距
     */
    val contentPaddingTop: Dp = 16.dp

    /**
     * 内边距
     */
    val contentPaddingBottom: Dp = 16.dp

    /**
     * 内边距
     */
    val contentPadding = PaddingValues(
        start = contentPaddingStart,
        top = contentPaddingTop,
        end = contentPaddingEnd,
        bottom = contentPaddingBottom
    )

    /**
     * 最小高度
     */
    val itemMinHeight: Dp = 0.dp

    /**
     * 间隙（图标列与文本列间等）
     */
    val slotGutter: Dp = 12.dp

    /**
     * 文本间距
     */
    val textSpacing: Dp = 2.dp

    /**
     * 纯图标尺寸
     */
    val PlainIconSize: Dp = 24.dp

    /**
     * 圆形图标容器尺寸
     */
    val CircularIconContainerSize: Dp = 56.dp

    /**
     * 圆形图标内部尺寸
     */
    val CircularIconInnerSize: Dp = 24.dp

    /**
     * 右侧选择器指示尺寸
     */
    val SelectorSize: Dp = 20.dp

    /**
     * Toggle 宽度
     */
    val ToggleWidth: Dp = 51.dp

    /**
     * Toggle 高度
     */
    val ToggleHeight: Dp = 31.dp

    /**
     * 摘要起始缩进
     */
    val summaryStartIndent: Dp = 2.dp

    /**
     * 箭头尺寸
     */
    val chevronSize: Dp = 24.dp

    /**
     * 预览列最大占总宽比例（20%）
     */
    const val MaxPreviewWidthRatio = 0.20f

    /**
     * 标题最大行数
     */
    const val MaxTitleLines = 2

    /**
     * 摘要最大行数
     */
    const val MaxSummaryLines = 2

    /**
     * 最大总行数
     */
    const val MaxTotalLines = 4

    /**
     * 动画持续
     */
    const val ArrowAnimationDurationMs = 320

    /**
     * 动画持续
     */
    const val ExpandAnimationDurationMs = 320

    /**
     * 动画持续
     */
    const val PressAnimationDurationMs = 500
    // endregion

    // region 字体
    /**
     * 标题字号
     */
    val titleFontSize: TextUnit = 18.sp

    /**
     * 摘要字号
     */
    val summaryFontSize: TextUnit = 13.sp

    /**
     * 摘要行高
     */
    val summaryLineHeight: TextUnit = 18.sp

    /**
     * 预览字号
     */
    val previewFontSize: TextUnit = 14.sp
    // endregion
}
