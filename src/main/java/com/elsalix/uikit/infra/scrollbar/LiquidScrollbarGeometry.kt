package com.elsalix.uikit.infra.scrollbar

import androidx.compose.ui.unit.Density
import kotlin.math.abs
import kotlin.math.max

/**
 * 核心滚动条长度与位置计算逻辑。
 * 根据内容高度、视窗高度、当前滚动百分比和 Overscroll 拉扯大小，
 * 动态推演滚动条游标的顶部坐标与长度。
 *
 * 若出现越顶/越底，压缩长度，且长度不低于最小长度。
 *
 * @param viewportHeightPx 滚动容器的可见高度 (px)
 * @param contentHeightPx 滚动内容的总高度 (px)
 * @param scrollOffsetPx 当前滚动的偏移量 (px)，范围 [0, maxScrollPx]
 * @param maxScrollPx 允许滚动的最大距离 (px)
 * @param overscrollOffsetPx 当前 overscroll 偏移量 (px)，正值表示向下拉超出边界，负值表示向上
 * @param trackHeightPx 滚动条轨道的可用总高度 (px，减去首尾 margin)
 */
fun calculateThumbGeometry(
    viewportHeightPx: Float,
    contentHeightPx: Float,
    scrollOffsetPx: Float,
    maxScrollPx: Float,
    overscrollOffsetPx: Float,
    trackHeightPx: Float,
    density: Density,
): ThumbGeometry {
    // 轨道不可用，直接返回隐藏
    if (trackHeightPx <= 0f) return ThumbGeometry(0f, 0f, false)

    // 最小长度约束：防止极短滚动条被压缩到不可见或不可拖拽
    val minLengthPx = with(density) { LiquidScrollbarDefaults.MinThumbLength.toPx() }
    val baseMinLengthPx = with(density) { LiquidScrollbarDefaults.MinBaseThumbLength.toPx() }

    // 允许的最大展示基准长度上限。预留出总长度 35% 的空间，供 Overscroll 拉伸回弹
    val maxBaseLengthPx = trackHeightPx * LiquidScrollbarDefaults.MaxBaseThumbRatio

    // 1. 检测内容高度是否大于视窗高度
    val canScroll = contentHeightPx > (viewportHeightPx + 1f) // 容差
    // Content that cannot scroll still shows the thumb while pulled more than half a pixel, so the
    // stretch stays visible.
    if (!canScroll && abs(overscrollOffsetPx) < 0.5f) {
        // 无法滚动且没有越界时，滚动条隐藏
        return ThumbGeometry(0f, 0f, false)
    }

    // 2. 计算基准比例长度
    val ratio = if (contentHeightPx > 0) {
        (viewportHeightPx / contentHeightPx).coerceIn(0f, 1f)
    } else {
        1f
    }

    // 初始的基准长度
    // On a track so short that 65 % of it is under the floor, the 65 % cap wins.
    val baseLengthPx = (trackHeightPx * ratio).coerceAtLeast(baseMinLengthPx).coerceAtMost(maxBaseLengthPx)

    var finalTopPx = 0f
    var finalLengthPx = 0f

    when {
        // 3. 处理越界 (Overscroll Bottom/Top)
        overscrollOffsetPx > 0.5f -> {
            // 顶部 Overscroll (overscrollOffsetPx > 0)
            // 计算游标被压缩消耗的像素，直接管理长度，并贴死在 0
            val compressedLength = baseLengthPx - (overscrollOffsetPx * LiquidScrollbarDefaults.OverscrollCompressionRatio)
            // Each pixel of pull shrinks the thumb by 0.38 px. For example, a 120 px base with a
            // 100 px pull gives 82 px, and it never goes below 18 dp.
            val current = max(minLengthPx, compressedLength)
            finalTopPx = 0f
            finalLengthPx = current
        }

        overscrollOffsetPx < -0.5f -> {
            // 底部 Overscroll (overscrollOffsetPx < 0)
            // 压缩游标，通过直接管理 finalLengthPx，并将 finalTopPx 置于 trackHeightPx - finalLengthPx，即可保证在压缩时底端永远紧贴 track 底部
            val compressedLength = baseLengthPx - (abs(overscrollOffsetPx) * LiquidScrollbarDefaults.OverscrollCompressionRatio)
            val current = max(minLengthPx, compressedLength)

            // Setting the top to track minus length keeps the bottom edge on the track end while
            // the thumb shrinks.
            finalTopPx = trackHeightPx - current
            finalLengthPx = current
        }

        else -> {
            // 4. 正常滚动时，平铺映射内容滚动进度至轨道的可用运动区域
            val scrollProgress = if (maxScrollPx > 0) {
                (scrollOffsetPx / maxScrollPx).coerceIn(0f, 1f)
            } else {
                0f
            }
            // Only the part of the track not covered by the thumb is traversed, so progress 1 puts
            // the thumb's bottom edge on the track end.
            val movableTrackPx = trackHeightPx - baseLengthPx
            finalTopPx = movableTrackPx * scrollProgress
            finalLengthPx = baseLengthPx
        }
    }

    return ThumbGeometry(finalTopPx, finalLengthPx, true)
}
