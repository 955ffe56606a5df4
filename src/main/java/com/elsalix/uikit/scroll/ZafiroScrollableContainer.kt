/*
 * Turns a scroll or lazy-list state into a LiquidScrollbarState and hosts content in a Liquid
 * scrollable container, all by delegating to the Liquid scrollbar infrastructure. A caller picks
 * the adapter that matches its scrolling component and passes it a LiquidOverscrollController. The
 * resulting state and that same controller then go to ZafiroScrollableContainer.
 */
package com.elsalix.uikit.scroll

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.infra.scrollbar.LiquidOverscrollController
import com.elsalix.uikit.infra.scrollbar.LiquidScrollableContainer
import com.elsalix.uikit.infra.scrollbar.LiquidScrollbarState
import com.elsalix.uikit.infra.scrollbar.rememberLazyListStateAdapter
import com.elsalix.uikit.infra.scrollbar.rememberScrollStateAdapter

/**
 * For content driven by a ScrollState, such as a verticalScroll column.
 */
@Composable
fun rememberZafiroScrollStateAdapter(
    scrollState: ScrollState,
    overscrollController: LiquidOverscrollController,
): LiquidScrollbarState = rememberScrollStateAdapter(scrollState = scrollState,
    overscrollController = overscrollController)

/**
 * For LazyColumn or LazyRow content driven by a LazyListState.
 */
@Composable
fun rememberZafiroLazyListStateAdapter(
    lazyListState: LazyListState,
    overscrollController: LiquidOverscrollController,
): LiquidScrollbarState = rememberLazyListStateAdapter(lazyListState = lazyListState, overscrollController = overscrollController)

/**
 * The state comes from one of the two adapter functions above.
 */
@Composable
fun ZafiroScrollableContainer(
    state: LiquidScrollbarState,
    overscrollController: LiquidOverscrollController,
    modifier: Modifier = Modifier,
    topClearance: Dp = 0.dp,
    bottomClearance: Dp = 0.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // All parameters go straight through; the clearances default to zero dp.
    LiquidScrollableContainer(state = state,
        overscrollController = overscrollController,
        modifier = modifier,
        topClearance = topClearance,
        bottomClearance = bottomClearance,
        content = content)
}
