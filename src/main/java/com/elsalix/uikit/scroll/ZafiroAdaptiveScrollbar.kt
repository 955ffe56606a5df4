/*
 * Exposes the Liquid adaptive scrollbar under the Zafiro name, passing every argument through
 * unchanged.
 */
package com.elsalix.uikit.scroll

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.infra.scrollbar.LiquidAdaptiveScrollbar
import com.elsalix.uikit.infra.scrollbar.LiquidScrollbarState

/**
 * 自适应 Liquid 风格滚动条。
 */
@Composable
fun ZafiroAdaptiveScrollbar(
    state: LiquidScrollbarState,
    modifier: Modifier = Modifier,
    topClearance: Dp = 0.dp,
    bottomClearance: Dp = 0.dp,
) {
    // The clearances default to zero dp and are handed on as given; how they inset the track is
    // left to LiquidAdaptiveScrollbar.
    LiquidAdaptiveScrollbar(
        state = state,
        modifier = modifier,
        topClearance = topClearance,
        bottomClearance = bottomClearance,
    )
}
