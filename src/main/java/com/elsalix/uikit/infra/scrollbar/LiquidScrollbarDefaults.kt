package com.elsalix.uikit.infra.scrollbar

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * MinThumbLength is below MinBaseThumbLength, so a thumb already at its 36 dp floor can still
 * shrink by up to 18 dp during overscroll.
 */
object LiquidScrollbarDefaults {
    /** 平时的宽度 (dp) */
    val NormalWidth = 3.5f.dp

    /** 拖动/聚光灯状态下的宽度 (dp) */
    val ActiveWidth = 5.0f.dp

    /** 边缘距离 (dp) */
    val EndMargin = 3.0f.dp

    /** 最小长度 (dp)，用于弹性回弹时的形变限制 */
    val MinThumbLength = 18.0f.dp

    /**
     * 滚动条基准最小长度下限 (dp)。
     * 这是 Thumb 在“非弹性回弹”（正常滚动）状态下允许的最小长度的硬保底。
     */
    val MinBaseThumbLength = 36.0f.dp

    /** 滚动条基准最大长度比例 (基于 Track 总长度)，用于允许 Thumb 具有弹性形变的膨胀空间 */
    const val MaxBaseThumbRatio = 0.65f

    /** 橡皮筋阻尼系数 */
    const val RubberBandDamping = 0.52f

    /** 橡皮筋 overscroll 被压缩消耗的长度占拉力的比例 */
    const val OverscrollCompressionRatio = 0.38f
}
