/*
 * Provides a public top bar composable that holds no state or logic of its own. It passes each
 * parameter, by name and unchanged, to the internal ZafiroTopBarLayout. The caller supplies the
 * title, its direction, the backdrop and the insets, and may add button slots, click handlers and
 * bounds callbacks.
 */
package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.Backdrop
import com.elsalix.uikit.screen.internal.ZafiroTopBarLayout

/**
 * Only title, titleDirection, baseTitleAlpha, backdrop, topInset and titleHorizontalPadding are
 * required. By default both buttons are shown at alpha 1 with actions enabled, and every callback
 * and slot is null.
 */
@Composable
fun LiquidTopBar(
    title: LiquidScreenTitle,
    titleDirection: TitleDirection,
    baseTitleAlpha: Float,
    backdrop: Backdrop,
    topInset: Dp,
    titleHorizontalPadding: Dp,
    modifier: Modifier = Modifier,
    isOccluded: Boolean = false,
    leftButtonAlpha: Float = 1f,
    rightButtonAlpha: Float = 1f,
    showLeftButton: Boolean = true,
    showRightButton: Boolean = true,
    actionsEnabled: Boolean = true,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
    onLeftButtonBoundsChanged: ((Rect) -> Unit)? = null,
    onRightButtonBoundsChanged: ((Rect) -> Unit)? = null,
    leftButton: (@Composable () -> Unit)? = null,
    rightButton: (@Composable () -> Unit)? = null,
    overlayContent: (@Composable () -> Unit)? = null,
) {
    // Named arguments keep each value on its matching parameter, even though backdrop and
    // titleHorizontalPadding are passed in a different order than they are declared.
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
