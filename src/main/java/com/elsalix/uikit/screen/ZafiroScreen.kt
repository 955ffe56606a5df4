/*
 * Exposes a screen composable under this package's naming that adds no behaviour of its own. Every
 * argument, including content and the optional button slots and callbacks, is handed unchanged to
 * LiquidScreen, which does the layout and title-bar work.
 */
package com.elsalix.uikit.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import com.elsalix.uikit.infra.LiquidScreen
import com.elsalix.uikit.infra.LiquidScreenState
import com.elsalix.uikit.infra.nav.LocalNavigationEntry
import com.elsalix.uikit.infra.nav.TitleBarScrollState

/**
 * The titleBarScroll default is read from LocalNavigationEntry at the call site, so by default the
 * scroll state comes from the navigation entry that encloses this call. When omitted, the nullable
 * showLeftButton and showRightButton reach LiquidScreen as null.
 */
@Composable
fun ZafiroScreen(
    state: LiquidScreenState,
    modifier: Modifier = Modifier,
    titleBarScroll: TitleBarScrollState = LocalNavigationEntry.current.titleBarScroll,
    actionsEnabled: Boolean = true,
    isOccluded: Boolean = false,
    leftButtonAlpha: Float = 1f,
    rightButtonAlpha: Float = 1f,
    showLeftButton: Boolean? = null,
    showRightButton: Boolean? = null,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
    onLeftButtonBoundsChanged: ((Rect?) -> Unit)? = null,
    onRightButtonBoundsChanged: ((Rect?) -> Unit)? = null,
    leftButton: (@Composable () -> Unit)? = null,
    rightButton: (@Composable () -> Unit)? = null,
    overlayContent: (@Composable () -> Unit)? = null,
    showTopBar: Boolean = true,
    content: @Composable () -> Unit
) {
    // Arguments are passed by name, so reordering the parameters above cannot misroute them. A new
    // LiquidScreen parameter can only be reached through this function once it is added to both
    // signatures.
    LiquidScreen(
        state = state,
        titleBarScroll = titleBarScroll,
        modifier = modifier,
        actionsEnabled = actionsEnabled,
        isOccluded = isOccluded,
        leftButtonAlpha = leftButtonAlpha,
        rightButtonAlpha = rightButtonAlpha,
        showLeftButton = showLeftButton,
        showRightButton = showRightButton,
        onLeftClick = onLeftClick,
        onRightClick = onRightClick,
        onLeftButtonBoundsChanged = onLeftButtonBoundsChanged,
        onRightButtonBoundsChanged = onRightButtonBoundsChanged,
        leftButton = leftButton,
        rightButton = rightButton,
        overlayContent = overlayContent,
        showTopBar = showTopBar,
        content = content
    )
}
