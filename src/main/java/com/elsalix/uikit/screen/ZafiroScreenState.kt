/*
 * Builds the screen state that ZafiroScreen consumes by forwarding each setting to
 * rememberLiquidScreenState and returning its result unchanged.
 */
package com.elsalix.uikit.screen

import androidx.compose.runtime.Composable
import com.elsalix.uikit.infra.LiquidScreenState
import com.elsalix.uikit.infra.LiquidScreenTitle
import com.elsalix.uikit.infra.rememberLiquidScreenState

/**
 * By default the title is a non-collapsible text title, both buttons and the blur layer are shown,
 * and no click handlers are set. Any remembering across recompositions happens inside
 * rememberLiquidScreenState.
 */
@Composable
fun rememberZafiroScreenState(
    title: LiquidScreenTitle = LiquidScreenTitle.Text(""),
    isTitleCollapsible: Boolean = false,
    showLeftButton: Boolean = true,
    showRightButton: Boolean = true,
    showBlurLayer: Boolean = true,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null
): LiquidScreenState {
    return rememberLiquidScreenState(
        title = title,
        isTitleCollapsible = isTitleCollapsible,
        showLeftButton = showLeftButton,
        showRightButton = showRightButton,
        showBlurLayer = showBlurLayer,
        onLeftClick = onLeftClick,
        onRightClick = onRightClick
    )
}
