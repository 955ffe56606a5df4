/*
 * Implements rubber-band overscroll for a vertically scrolling child by acting as its nested
 * scroll parent. During a user drag, scroll left over by the child is added to an animatable pixel
 * offset, scaled so resistance grows with distance. Later drags in the opposite direction take
 * that offset back before the child scrolls. On release, a no-bounce spring returns the offset to
 * 0, with `isRebounding` true while it runs. Offset writes are launched on the injected scope, so
 * the offset updates a little after each callback.
 */
package com.elsalix.uikit.infra.scrollbar

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 液态弹簧过度滚动控制器（iOS 逻辑模拟）。
 *
 * - 使用交互式橡皮筋进行拖动：偏移越大，阻力越大（线性衰减，有下限）。
 * - 回弹由带初速度的弹簧动画完成。
 * - 偏移量以 px 为单位。
 *
 * @param scope 用于在滚动回调中更新偏移量的 CoroutineScope。
 */
class LiquidOverscrollController(private val scope: CoroutineScope) {

    /**
     * 当前过度滚动偏移量（px）：
     * - 正值：向下过度滚动（从顶部下拉）
     * - 负值：向上过度滚动（从底部上拉）
     * - 0：列表在其自然边界内
     */
    val overscrollOffset = Animatable(0f)

    /**
     * 视口高度（px），用于计算橡皮筋阻力；为 0 时按 1000px 计算。
     */
    var viewportHeightPx by mutableFloatStateOf(0f)

    /**
     * 当为 `true` 时，表示回弹动画正在进行中。
     */
    var isRebounding by mutableStateOf(false)
        private set

    /**
     * 以无回弹的弹簧动画将偏移量回到 0。
     */
    suspend fun animateReturn() {
        // The flag is set before the animation starts. `finally` clears it even when the animation
        // is cancelled or interrupted.
        isRebounding = true
        try {
            overscrollOffset.animateTo(
                0f,
                spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessMediumLow
                )
            )
        } finally {
            isRebounding = false
        }
    }

    /**
     * Must be attached to the scroll container, for example via `Modifier.nestedScroll`. Pre and
     * post scroll run for each drag delta, and the fling callbacks run once on release.
     */
    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Only direct drags move the offset; deltas produced by a fling are passed through
            // untouched.
            if (source != NestedScrollSource.UserInput) return Offset.Zero
            val current = overscrollOffset.value
            if (current == 0f) return Offset.Zero

            return when {
                // 存在顶部下拉偏移且向上滚动时，先消耗滚动量收回偏移。
                current > 0f && available.y < 0f -> {
                    // For example, with current = 30 and available.y = -50, consumedY is -30. The
                    // offset goes to 0 and the remaining -20 reaches the child.
                    val consumedY = available.y.coerceAtLeast(-current)
                    // The returned consumption uses the value read above, not the one written by
                    // this launched snap.
                    scope.launch { overscrollOffset.snapTo(current + consumedY) }
                    Offset(0f, consumedY)
                }

                // 存在底部上拉偏移且向下滚动时，先消耗滚动量收回偏移。
                current < 0f && available.y > 0f -> {
                    // This mirrors the branch above. With current = -30 and available.y = 50,
                    // consumedY is 30 and the offset returns to 0.
                    val consumedY = available.y.coerceAtMost(-current)
                    scope.launch { overscrollOffset.snapTo(current + consumedY) }
                    Offset(0f, consumedY)
                }

                else -> Offset.Zero
            }
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            if (source != NestedScrollSource.UserInput) return Offset.Zero
            if (available.y == 0f) return Offset.Zero
            val current = overscrollOffset.value
            // 阻力系数随偏移量线性减小，偏移达到视口高度 × 0.9 时降到下限 0.12。
            val effectiveViewportHeightPx = if (viewportHeightPx > 0f) viewportHeightPx else 1000f
            // With a 1000px viewport and current = 450, the scale is 1 - 450/900 = 0.5. At 790px
            // or more, the scale stays at 0.12.
            val rubberScale = (1f - abs(current) / (effectiveViewportHeightPx * 0.9f)).coerceIn(0.12f, 1f)
            val newOffset = current + available.y * rubberScale * LiquidScrollbarDefaults.RubberBandDamping
            scope.launch { overscrollOffset.snapTo(newOffset) }
            // Returning zero leaves the delta reported as unconsumed to any outer parent.
            return Offset.Zero
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            // Above half a pixel of offset, the return animation runs and the whole velocity is
            // consumed, so the child does not fling. Otherwise the child gets the fling.
            if (abs(overscrollOffset.value) > 0.5f) {
                animateReturn()
                return available
            }
            return Velocity.Zero
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            if (available.y == 0f) return Velocity.Zero
            isRebounding = true
            try {
                // 以剩余纵向 fling 速度的 0.42 倍作为回弹弹簧的初速度。
                val snapBackVelocity = available.y * 0.42f

                // For example, 2000 px/s left over gives 840 px/s. If the offset is already 0,
                // this velocity still moves it away from 0 before the spring pulls it back.
                overscrollOffset.animateTo(
                    targetValue = 0f,
                    animationSpec = spring(
                        dampingRatio = Spring.DampingRatioNoBouncy, // 1.0f - 无过冲/抖动
                        stiffness = Spring.StiffnessLow,            // 200f - 低刚度
                    ),
                    initialVelocity = snapBackVelocity,
                )
            } finally {
                isRebounding = false
            }
            // 消费剩余的纵向 fling 速度。
            return Velocity(0f, available.y)
        }
    }
}

/**
 * 创建并记忆一个 [LiquidOverscrollController] 实例。
 *
 * 它绑定到当前的 CoroutineScope。
 */
@Composable
fun rememberLiquidOverscrollController(): LiquidOverscrollController {
    val scope = rememberCoroutineScope()
    // Unkeyed, so one controller survives recompositions. Its launched snaps use a scope that is
    // cancelled when this call leaves the composition.
    return remember { LiquidOverscrollController(scope) }
}
