/*
 * Renders overscroll as a vertical shift of the content, driven by a caller-owned
 * LiquidOverscrollController, and pairs it with a scrollbar on the right. The outer Box reports
 * its height to the controller, the inner Box sends nested scroll events to the controller's
 * connection, and the layer reads overscrollOffset to shift the content.
 */
package com.elsalix.uikit.infra.scrollbar

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 承载 Overscroller 并消费 nestedScroll 的容器，以及待滚动内容的外壳。
 * [LiquidOverscrollController] 由上层传入；容器内禁用默认的 overscroll 效果，
 * 改由控制器的偏移量平移内容。
 */
@Composable
fun LiquidOverscrollContainer(
    overscrollController: LiquidOverscrollController,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // viewportHeightPx is only set after the first layout and updates whenever the size changes;
    // it measures the untranslated outer box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged { overscrollController.viewportHeightPx = it.height.toFloat() }
    ) {
        // Providing null removes the default overscroll effect for descendants, so the
        // controller's shift is the only overscroll visual and the two never stack.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(overscrollController.nestedScrollConnection)
                    .graphicsLayer {
                        // Reading the offset inside the layer block updates only the layer,
                        // without recomposing content; an offset of 24f moves content 24 px down.
                        translationY = overscrollController.overscrollOffset.value
                    }
            ) {
                content()
            }
        }
    }
}

/**
 * 组合容器：外壳 Box + 右侧自适应滚动条 + [LiquidOverscrollContainer]。
 * 每次集成只需在上层持有 [LiquidScrollbarState] 与 [LiquidOverscrollController] 并传入即可。
 *
 * [topClearance] / [bottomClearance] 为外部向内收窄滚动条两端间距。
 */
@Composable
fun LiquidScrollableContainer(
    state: LiquidScrollbarState,
    overscrollController: LiquidOverscrollController,
    modifier: Modifier = Modifier,
    topClearance: Dp = 0.dp,
    bottomClearance: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit
) {
    Box(modifier = modifier.fillMaxSize()) {
        LiquidOverscrollContainer(
            overscrollController = overscrollController,
            modifier = Modifier.fillMaxSize(),
            content = content
        )

        // Declared after the container, the scrollbar draws on top and stays outside the shifted
        // layer, so overscroll never moves it.
        LiquidAdaptiveScrollbar(
            state = state,
            modifier = Modifier.align(Alignment.TopEnd),
            topClearance = topClearance,
            bottomClearance = bottomClearance
        )
    }
}
