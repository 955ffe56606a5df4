/*
 * Exposes the public top-bar composable as a thin wrapper that adds no behaviour of its own: each
 * of its twenty arguments, including the slot lambdas and bounds callbacks, goes by name and
 * unchanged to ZafiroTopBarLayout in the internal package. Callers outside the module still get
 * the default title padding, even though they cannot reference the internal defaults object.
 */
package com.elsalix.uikit.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.Backdrop
import com.elsalix.uikit.infra.LiquidScreenTitle
import com.elsalix.uikit.infra.TitleDirection
import com.elsalix.uikit.screen.internal.ZafiroTopBarLayout

/**
 * Only the first four parameters are required; every callback and slot lambda defaults to null,
 * and both button alphas default to 1f.
 */
@Composable
fun ZafiroTopBar(
    title: LiquidScreenTitle,
    titleDirection: TitleDirection,
    baseTitleAlpha: Float,
    topInset: Dp,
    modifier: Modifier = Modifier,
    isOccluded: Boolean = false,
    leftButtonAlpha: Float = 1f,
    rightButtonAlpha: Float = 1f,
    showLeftButton: Boolean = true,
    showRightButton: Boolean = true,
    actionsEnabled: Boolean = true,
    backdrop: Backdrop? = null,
    titleHorizontalPadding: Dp = ZafiroTopBarDefaults.TitleHorizontalPadding,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
    onLeftButtonBoundsChanged: ((Rect) -> Unit)? = null,
    onRightButtonBoundsChanged: ((Rect) -> Unit)? = null,
    leftButton: (@Composable () -> Unit)? = null,
    rightButton: (@Composable () -> Unit)? = null,
    overlayContent: (@Composable () -> Unit)? = null,
) {
    // Named arguments keep each value matched to the right parameter. A parameter added to
    // ZafiroTopBar stays unused unless it is also passed on here.
    ZafiroTopBarLayout(
        title = title,
        titleDirection = titleDirection,
        baseTitleAlpha = baseTitleAlpha,
        topInset = topInset,
        modifier = modifier,
        isOccluded = isOccluded,
        leftButtonAlpha = leftButtonAlpha,
        rightButtonAlpha = rightButtonAlpha,
        showLeftButton = showLeftButton,
        showRightButton = showRightButton,
        actionsEnabled = actionsEnabled,
        backdrop = backdrop,
        titleHorizontalPadding = titleHorizontalPadding,
        onLeftClick = onLeftClick,
        onRightClick = onRightClick,
        onLeftButtonBoundsChanged = onLeftButtonBoundsChanged,
        onRightButtonBoundsChanged = onRightButtonBoundsChanged,
        leftButton = leftButton,
        rightButton = rightButton,
        overlayContent = overlayContent,
    )
}
