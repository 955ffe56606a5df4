package com.elsalix.uikit.infra.scrollbar

/**
 * 游标绘制的几何计算结果
 *
 * @property topPx 顶部距离轨道顶端的距离（像素）
 * @property lengthPx 滚动条游标长度（像素）
 * @property isVisible 是否可见
 */
data class ThumbGeometry(
    val topPx: Float,
    val lengthPx: Float,
    val isVisible: Boolean
)
