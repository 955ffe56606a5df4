/*
 * Turns a ScrollState or a LazyListState, together with a LiquidOverscrollController, into one set
 * of pixel metrics plus a scroll-by command for the scrollbar. In both adapters, the viewport
 * height, overscroll offset and rebound flag come from the controller. Content height, offset and
 * maximum scroll come from the scroll state. For ScrollState these values are exact, while for a
 * lazy list they are estimated from the sizes of the visible items. The lazy adapter keeps a
 * smoothed item size that the contentHeightPx getter updates and the scrollOffsetPx getter reuses,
 * and remember keys both adapters on the state and controller pair so that value survives
 * recomposition.
 */
package com.elsalix.uikit.infra.scrollbar

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * 滚动状态统一适配器接口。
 * 封装不同滚动控制器 ([androidx.compose.foundation.ScrollState] 或 [androidx.compose.foundation.lazy.LazyListState]) 的滚动指标，
 * 使核心滚动条组件与具体的滚动控制器解耦。
 */
interface LiquidScrollbarState {
    val viewportHeightPx: Float
    val contentHeightPx: Float
    val scrollOffsetPx: Float
    val maxScrollPx: Float
    val isScrollInProgress: Boolean
    val overscrollOffsetPx: Float

    /**
     * 发送由滚动条拖拽触发的滚动位移
     */
    fun scrollBy(deltaPx: Float)
}

/**
 * 创建并记忆一个 [LiquidScrollbarState] 实例，
 * 适用于标准的 [androidx.compose.foundation.ScrollState] (用于 Column / Row / verticalScroll 等)。
 *
 * @param scrollState 加载了标准容器的滚动状态控制器
 * @param overscrollController 负责通过外部手势告知当前的超限拉伸偏移量数值
 */
@Composable
fun rememberScrollStateAdapter(
    scrollState: ScrollState,
    overscrollController: LiquidOverscrollController
): LiquidScrollbarState {
    return remember(scrollState, overscrollController) {
        object : LiquidScrollbarState {
            override val viewportHeightPx: Float
                get() = overscrollController.viewportHeightPx

            /**
             * Content is rebuilt as viewport plus maxValue, so maxScrollPx equals content minus
             * viewport exactly, and the geometry's canScroll test passes only once maxValue
             * exceeds 1 px.
             */
            override val contentHeightPx: Float
                get() {
                    // maxValue 是标准 ScrollState 的核心属性，直接代表总内容可滚动的最大像素值
                    return overscrollController.viewportHeightPx + scrollState.maxValue
                }

            override val scrollOffsetPx: Float
                get() = scrollState.value.toFloat()

            override val maxScrollPx: Float
                get() = scrollState.maxValue.toFloat()

            /**
             * Counting the controller's rebound keeps the bar reported as active while an
             * overscroll springs back, even after the scroll state itself has stopped.
             */
            override val isScrollInProgress: Boolean
                get() = scrollState.isScrollInProgress || overscrollController.isRebounding

            override val overscrollOffsetPx: Float
                get() = overscrollController.overscrollOffset.value

            override fun scrollBy(deltaPx: Float) {
                // 使用 dispatchRawDelta 直接传递像素位移
                scrollState.dispatchRawDelta(deltaPx)
            }
        }
    }
}

/**
 * 创建并记忆一个 [LiquidScrollbarState] 实例，
 * 适用于 LazyColumn / LazyRow / LazyList 的滚动控制器。
 *
 * 采用平滑的算法估算列表内容的预估总高度（contentHeightPx），
 * 完全在容器的现有 layoutInfo 基础上加权估算。
 *
 * @param lazyListState 加载了 LazyColumn 等惰性容器的滚动状态控制器
 * @param overscrollController 负责通过外部手势告知当前的超限拉伸偏移量数值
 */
@Composable
fun rememberLazyListStateAdapter(
    lazyListState: LazyListState,
    overscrollController: LiquidOverscrollController
): LiquidScrollbarState {
    return remember(lazyListState, overscrollController) {
        object : LiquidScrollbarState {
            // 平滑化的 item 平均大小（px），用于减少滚动时 contentHeightPx 的抖动
            private var smoothedItemSize: Float = 0f

            override val viewportHeightPx: Float
                get() = overscrollController.viewportHeightPx

            override val contentHeightPx: Float
                get() {
                    val layoutInfo = lazyListState.layoutInfo
                    val visibleItems: List<LazyListItemInfo> = layoutInfo.visibleItemsInfo
                    val totalItemsCount = layoutInfo.totalItemsCount
                    // With no laid-out items or an empty list, content equals the viewport, which
                    // the geometry treats as not scrollable.
                    if (visibleItems.isEmpty() || totalItemsCount == 0) return overscrollController.viewportHeightPx

                    // 采用可见区域的平均项大小和总条目数预估全长
                    val currentAvgItemSize: Float = visibleItems.sumOf { it.size }.toFloat() / visibleItems.size
                    
                    // 对 item 平均大小使用指数移动平均 (EMA) 进行平滑，减少抖动
                    val alpha = 0.1f
                    // Every read of this getter, including the one inside maxScrollPx, advances
                    // the average by one step, so the rate of smoothing follows how often it is
                    // read. Example: smoothed 100 and visible average 200 give 0.1×200 + 0.9×100 =
                    // 110.
                    smoothedItemSize = if (smoothedItemSize <= 0f) {
                        currentAvgItemSize
                    } else {
                        alpha * currentAvgItemSize + (1 - alpha) * smoothedItemSize
                    }
                    
                    // Example: 110 px × 50 items = 5500 px; the floor keeps the content from ever
                    // being shorter than the viewport.
                    return (smoothedItemSize * totalItemsCount)
                        .coerceAtLeast(overscrollController.viewportHeightPx)
                }

            override val scrollOffsetPx: Float
                get() {
                    val layoutInfo = lazyListState.layoutInfo
                    val visibleItems: List<LazyListItemInfo> = layoutInfo.visibleItemsInfo
                    if (visibleItems.isEmpty()) return 0f

                    val firstVisibleItem = visibleItems.first()
                    
                    // 使用平滑后的 item 平均大小进行预估，如果可用
                    val avgItemSize = if (smoothedItemSize > 0f) {
                        smoothedItemSize
                    } else {
                        visibleItems.sumOf { it.size }.toFloat() / visibleItems.size
                    }

                    // Estimated height of the items above, minus the first item's offset, which is
                    // negative when that item is partly scrolled off. Example: index 10, average
                    // 100, offset −30 gives 1030.
                    val rawOffset = (firstVisibleItem.index * avgItemSize - firstVisibleItem.offset)
                    return rawOffset.coerceAtLeast(0f)
                }

            override val maxScrollPx: Float
                get() {
                    val estimatedMaxScroll = contentHeightPx - viewportHeightPx
                    return estimatedMaxScroll.coerceAtLeast(0f)
                }

            override val isScrollInProgress: Boolean
                get() = lazyListState.isScrollInProgress || overscrollController.isRebounding

            override val overscrollOffsetPx: Float
                get() = overscrollController.overscrollOffset.value

            override fun scrollBy(deltaPx: Float) {
                lazyListState.dispatchRawDelta(deltaPx)
            }
        }
    }
}
