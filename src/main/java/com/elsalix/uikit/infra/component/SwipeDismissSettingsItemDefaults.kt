package com.elsalix.uikit.infra.component

import androidx.compose.ui.unit.dp

/**
 * [SwipeDismissSettingsItem] 的默认参数。
 *
 * @property Threshold 最低滑动阈值。
 * @property DeleteProgressThreshold 删除所需的进度阈值。
 * @property DampingRange 超过最小阈值后的额外拉动距离。
 * @property IconAnchor 图标与左右边缘的间距。
 * @property HorizontalBiasRatio 横向优先判定比例。
 */
object SwipeDismissSettingsItemDefaults {
    val Threshold = 40.dp
    val IconAnchor = 20.dp
    val DampingRange = 72.dp
    const val HorizontalBiasRatio = 1.2f
    /**
     * At 1.0 the swipe must reach full progress before deleting.
     */
    const val DeleteProgressThreshold = 1.0f
}
