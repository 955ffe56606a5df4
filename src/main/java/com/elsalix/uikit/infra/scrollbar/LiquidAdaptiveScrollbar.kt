/*
 * Draws an auto-hiding, draggable scrollbar thumb whose size and position come from the values a
 * LiquidScrollbarState exposes. Each composition takes the viewport, subtracts the two clearances
 * to get the inner track, and asks calculateThumbGeometry for the thumb's top, length and
 * visibility. Length, width and alpha then animate toward those targets. Drags or taps on a 32dp
 * strip along the end edge become state.scrollBy calls, which change the scroll offset and so feed
 * the next geometry. The grabbed flag is shared by the gesture handlers, the width animation and
 * the fade logic.
 */
package com.elsalix.uikit.infra.scrollbar

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalAppDarkTheme
import kotlinx.coroutines.delay

/**
 * The clearances shrink the track and are also applied as top and bottom padding on the outer Box,
 * so touch coordinates and thumb translation both start at the track's top.
 */
@Composable
fun LiquidAdaptiveScrollbar(
    state: LiquidScrollbarState,
    modifier: Modifier = Modifier,
    topClearance: Dp = 0.dp,
    bottomClearance: Dp = 0.dp,
) {
    val density = LocalDensity.current
    val isDark = LocalAppDarkTheme.current

    // Clearances are converted to pixels with the current density, so the track arithmetic below
    // is all in px.
    val topClearancePx = with(density) { topClearance.toPx() }
    val bottomClearancePx = with(density) { bottomClearance.toPx() }

    // 最终内部轨道高度
    val trackHeightPx =
        (state.viewportHeightPx - topClearancePx - bottomClearancePx).coerceAtLeast(0f)

    val geometry = calculateThumbGeometry(
        viewportHeightPx = state.viewportHeightPx,
        contentHeightPx = state.contentHeightPx,
        scrollOffsetPx = state.scrollOffsetPx,
        maxScrollPx = state.maxScrollPx,
        overscrollOffsetPx = state.overscrollOffsetPx,
        trackHeightPx = trackHeightPx,
        density = density,
    )

    // The drag handler outlives recompositions, so it reads the geometry of the latest scroll.
    val currentGeometry by rememberUpdatedState(geometry)
    // Set when a drag starts on or near the thumb, or after a track tap. Cleared when the drag
    // ends or is cancelled. While set, the thumb widens and stays shown.
    var isThumbGrabbed by remember { mutableStateOf(false) }

    // Only the length springs; the thumb's top is taken straight from geometry without animation.
    val animatedLengthPx by animateFloatAsState(
        targetValue = geometry.lengthPx,
        animationSpec = spring(1f, 1500f),
        label = "thumbLength",
    )

    val alphaAnim = remember { Animatable(0f) }
    // Any key change restarts this effect and cancels a pending delay, so scrolling, overscroll or
    // a grab during the wait keeps the thumb shown instead of fading it.
    LaunchedEffect(state.isScrollInProgress, state.overscrollOffsetPx != 0f, isThumbGrabbed, geometry.isVisible) {
        // Invisible geometry drops alpha at once, with no fade.
        if (!geometry.isVisible) {
            alphaAnim.snapTo(0f)
        } else if (!state.isScrollInProgress && state.overscrollOffsetPx == 0f && !isThumbGrabbed) {
            // When idle, the thumb waits 850 ms and then fades out over 280 ms.
            delay(850L)
            alphaAnim.animateTo(0f, tween(280, easing = FastOutSlowInEasing))
        } else {
            // During activity, alpha fades in over 180 ms from wherever it currently is.
            alphaAnim.animateTo(1f, tween(180, easing = FastOutSlowInEasing))
        }
    }

    val thumbWidth by animateDpAsState(
        targetValue = if (isThumbGrabbed) LiquidScrollbarDefaults.ActiveWidth else LiquidScrollbarDefaults.NormalWidth,
        animationSpec = tween(150),
        label = "thumbWidth",
    )

    // This colour has a fixed alpha; the show and hide fade is applied separately through the
    // layer alpha.
    val thumbColor = when {
        isDark -> Color.White.copy(alpha = 0.42f)
        else -> Color.Black.copy(alpha = 0.38f)
    }

    // 滚动条不可见或没有长度时不参与布局
    if (alphaAnim.value > 0f && geometry.lengthPx > 0f) {
        // 命中扩容区域
        val hitSlopPx = with(density) { 24.dp.toPx() }
        // 外部是否显示了滚动条，动画是否完成
        val touchModifier =
            if (alphaAnim.value > 0.05f && geometry.isVisible && trackHeightPx > 0f) {
                // The detector restarts when track height or max scroll changes, because the
                // handlers capture both by value. The geometry is read through currentGeometry so
                // it stays current without a restart.
                Modifier.pointerInput(trackHeightPx, state.maxScrollPx) {
                    // A drag that starts within 24dp of the thumb's span grabs it. A drag that
                    // starts elsewhere first jumps the content and then grabs too.
                    detectVerticalDragGestures(
                        onDragStart = { offset ->
                            if (
                                offset.y >= currentGeometry.topPx - hitSlopPx &&
                                offset.y <= currentGeometry.topPx + currentGeometry.lengthPx + hitSlopPx
                            ) {
                                isThumbGrabbed = true
                            } else {
                                // 点击轨道空白处时，让滑块中心跳到点击位置
                                val travelRange =
                                    (trackHeightPx - currentGeometry.lengthPx).coerceAtLeast(1f)
                                // The thumb's centre is placed at the touch point, clamped to the
                                // travel range; travelRange is at least 1, so the division cannot
                                // be by zero. For example, with a 1000 px track and a 200 px
                                // thumb, travel is 800; a tap at y 500 gives targetTop 400,
                                // progress 0.5, and a scroll to half of maxScrollPx, applied as a
                                // delta from the current offset.
                                val targetTop =
                                    (offset.y - currentGeometry.lengthPx / 2f).coerceIn(
                                        0f,
                                        travelRange
                                    )
                                val progress = targetTop / travelRange
                                val targetScroll = state.maxScrollPx * progress
                                state.scrollBy(targetScroll - state.scrollOffsetPx)
                                isThumbGrabbed = true
                            }
                        },
                        onDragEnd = { isThumbGrabbed = false },
                        onDragCancel = { isThumbGrabbed = false },
                        onVerticalDrag = { change, dragAmount ->
                            if (isThumbGrabbed) {
                                // Marks the pointer change consumed so other gesture handlers that
                                // check consumption skip it.
                                change.consume()

                                // 把滑块的拖动距离换算成内容滚动距离
                                val travelRange =
                                    (trackHeightPx - currentGeometry.lengthPx).coerceAtLeast(1f)
                                // Thumb travel maps linearly onto the scroll range. With 800 px of
                                // travel and maxScrollPx 4000, a 40 px drag gives a ratio of 0.05
                                // and scrolls 200 px. Drags that did not grab are ignored.
                                val scrollRatio = dragAmount / travelRange
                                val scrollDelta = state.maxScrollPx * scrollRatio

                                state.scrollBy(scrollDelta)
                            }
                        },
                    )
                }
            } else Modifier

        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(
                    top = topClearance,
                    end = LiquidScrollbarDefaults.EndMargin,
                    bottom = bottomClearance
                ),
            contentAlignment = Alignment.TopEnd
        ) {
            // 拖动手势的触摸区域
            Box(
                modifier = Modifier
                    .width(32.dp)
                    .fillMaxHeight()
                    .then(touchModifier),
                contentAlignment = Alignment.TopEnd
            ) {
                // The thumb's height follows the springing length rather than the target length.
                val thumbLengthDp = with(density) { animatedLengthPx.toDp() }

                // 如果底部发生了越界拖拽，强制 translationY 贴底
                val displayTopPx = if (state.overscrollOffsetPx < -0.5f) {
                    // The thumb's bottom edge is pinned to the track's end while the length
                    // springs; with a 1000 px track and a 150 px length, top is 850.
                    trackHeightPx - animatedLengthPx
                } else {
                    geometry.topPx
                }

                // Translation and alpha are set inside graphicsLayer, so their changes are applied
                // on the layer without re-measuring the box.
                Box(
                    modifier = Modifier
                        .graphicsLayer {
                            translationY = displayTopPx
                            alpha = alphaAnim.value
                        }
                        .width(thumbWidth)
                        .height(thumbLengthDp)
                        .clip(RoundedCornerShape(50))
                        .background(thumbColor),
                )
            }
        }
    }
}
