/*
 * Shows an anchored popup menu that fades and scales in and out, sits below or above an anchor
 * rectangle, and closes on back press or on a touch-down outside both the menu and the anchor.
 * MaterialDropdownMenu either hands a rendering lambda to a dialog host found in the composition
 * or draws MaterialMenuSurface in place. MaterialMenuSurface turns expanded into a 0..1 progress
 * animation, then measures the card in a SubcomposeLayout, picks its top, left and scale pivot,
 * and places it inside a full-size box. The card's window bounds, written once the card is
 * positioned, are read by a global touch listener to decide what counts as outside.
 */
package com.elsalix.uikit.menu

import android.view.MotionEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.GlobalTouchDispatcher
import com.elsalix.uikit.infra.LocalLiquidDialogHostState
import com.elsalix.uikit.infra.PopoverAlignment
import com.elsalix.uikit.infra.nextLiquidDialogHostEntryId
import com.elsalix.uikit.infra.shape.G2FieldShape
import kotlin.math.min

/**
 * With a host present, nothing is drawn here: SideEffect runs after every successful composition,
 * so each upsert carries the current expanded flag and a lambda capturing the latest arguments.
 * The DisposableEffect keyed on the host and id removes the entry when this call leaves the
 * composition or the host changes. Without a host, the surface is composed right here with the
 * same arguments.
 */
@Composable
fun MaterialDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    anchorBounds: Rect? = null,
    alignment: PopoverAlignment = PopoverAlignment.BottomEnd,
    containerColor: Color? = null,
    scrollable: Boolean = false,
    onProgressChanged: ((Float) -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val hostState = LocalLiquidDialogHostState.current
    // Remembered so every upsert and the final remove use the same id across recompositions.
    val entryId = remember { nextLiquidDialogHostEntryId() }

    if (hostState != null) {
        SideEffect {
            hostState.upsert(entryId, expanded) {
                MaterialMenuSurface(
                    expanded = expanded,
                    onDismissRequest = onDismissRequest,
                    anchorBounds = anchorBounds,
                    alignment = alignment,
                    modifier = modifier,
                    containerColor = containerColor,
                    scrollable = scrollable,
                    onProgressChanged = onProgressChanged,
                    content = content
                )
            }
        }
        DisposableEffect(hostState, entryId) {
            onDispose {
                hostState.remove(entryId)
            }
        }
    } else {
        MaterialMenuSurface(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            anchorBounds = anchorBounds,
            alignment = alignment,
            modifier = modifier,
            containerColor = containerColor,
            scrollable = scrollable,
            onProgressChanged = onProgressChanged,
            content = content
        )
    }
}

/**
 * Keeps itself composed while the exit animation runs and returns early once fully closed. While
 * open it clears focus, hides the keyboard, handles back, and dismisses on outside touch-downs,
 * then lays the card out relative to the anchor or to a default anchor near the top.
 */
@Composable
fun MaterialMenuSurface(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    anchorBounds: Rect?,
    alignment: PopoverAlignment,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
    scrollable: Boolean = false,
    onProgressChanged: ((Float) -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val themeStyle = LocalThemeStyle.current
    // The expressive style only changes the corner radius, 20dp instead of 16dp.
    val isExpressive = themeStyle == ThemeStyle.Material3Expressive

    val density = LocalDensity.current
    // Status bar height in pixels, used as the highest allowed top and as the top of the default
    // anchor.
    val statusBarHeight = with(density) {
        WindowInsets.statusBars.getTop(density).toFloat()
    }

    val finalContainerColor = containerColor ?: MaterialTheme.colorScheme.surfaceContainerHigh

    // Animation for enter/exit
    val animProgress =
        remember { Animatable(if (expanded) 1f else 0f) }

    // Keyed on expanded, so each change cancels any running animation and starts from the current
    // value; closing midway reverses from there. Opening takes 150 ms, decelerating; closing takes
    // 100 ms, accelerating; onProgressChanged gets every frame's value. Because the initial value
    // already matches expanded, a menu first composed open starts at 1 and does not animate in.
    LaunchedEffect(expanded) {
        if (expanded) {
            animProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 150,
                    easing = LinearOutSlowInEasing
                ),
                block = {
                    onProgressChanged?.invoke(value)
                }
            )
        } else {
            animProgress.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 100,
                    easing = FastOutLinearInEasing
                ),
                block = {
                    onProgressChanged?.invoke(value)
                }
            )
        }
    }

    val progress = animProgress.value
    // Once closed and fully faded, nothing below is composed, so the layout, back handler and
    // touch listener all leave the composition. While the exit animation runs the card still
    // draws, but the back handler is disabled and the listener is gone because both are keyed on
    // expanded.
    if (progress <= 0f && !expanded) return

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // 监听 expanded 状态，当菜单展开时强制清除输入焦点并隐藏键盘
    LaunchedEffect(expanded) {
        if (expanded) {
            focusManager.clearFocus(force = true)
            keyboardController?.hide()
        }
    }

    BackHandler(enabled = expanded) {
        onDismissRequest()
    }

    // Lets the listener, registered once per opening, call the latest onDismissRequest without
    // registering again.
    val currentOnDismissRequest by rememberUpdatedState(newValue = onDismissRequest)

    // Stays null until the card is first positioned; until then a touch-down is outside the card
    // unless it hits the anchor.
    var cardBounds by remember { mutableStateOf<Rect?>(null) }
    // Worked out during measurement but read in the card's graphicsLayer block, so it is kept as
    // state.
    var transformOrigin by remember { mutableStateOf(TransformOrigin.Center) }

    DisposableEffect(expanded) {
        if (!expanded) return@DisposableEffect onDispose { }

        // Only ACTION_DOWN is checked, so a gesture is judged by where it starts; moves and
        // releases never dismiss.
        val unregister = GlobalTouchDispatcher.register { event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                val point = Offset(event.x, event.y)

                // Allow touches within the standard floating card or physically anchored directly on the header/button
                val isInsideCard = cardBounds?.contains(point) == true
                // This is the anchorBounds captured when the listener was registered, since the
                // effect restarts only when expanded changes.
                val isInsideAnchor = anchorBounds?.contains(point) == true

                if (!isInsideCard && !isInsideAnchor) {
                    currentOnDismissRequest()
                }
            }
        }

        onDispose {
            unregister()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        SubcomposeLayout(modifier = Modifier.fillMaxSize()) { constraints ->
            val screenWidth = constraints.maxWidth.toFloat()
            // With no anchor given, a 48dp-tall rectangle is assumed 4 pixels below the status
            // bar. At density 3 on a 1080px-wide screen, BottomEnd gives left 900 and right 1044;
            // BottomCenter gives a 360px-wide rectangle from 360 to 720.
            val anchor = anchorBounds ?: run {
                val buttonSizePx = with(density) { 48.dp.toPx() }
                val defaultMaxWidthPx = with(density) { 120.dp.toPx() }
                when (alignment) {
                    PopoverAlignment.BottomCenter -> {
                        val popoverLeft = (screenWidth - defaultMaxWidthPx) / 2f
                        Rect(
                            popoverLeft,
                            statusBarHeight + 4f,
                            popoverLeft + defaultMaxWidthPx,
                            statusBarHeight + 4f + buttonSizePx
                        )
                    }

                    PopoverAlignment.BottomEnd -> {
                        val anchorRight = screenWidth - with(density) { 12.dp.toPx() }
                        Rect(
                            anchorRight - buttonSizePx,
                            statusBarHeight + 4f,
                            anchorRight,
                            statusBarHeight + 4f + buttonSizePx
                        )
                    }

                    PopoverAlignment.BottomStart -> {
                        val anchorLeft = with(density) { 12.dp.toPx() }
                        Rect(
                            anchorLeft,
                            statusBarHeight + 4f,
                            anchorLeft + buttonSizePx,
                            statusBarHeight + 4f + buttonSizePx
                        )
                    }
                }
            }

            val screenMargin = with(density) { 8.dp.toPx() }
            // Screen width minus the two 8dp margins, never below 112dp, then capped at 280dp. At
            // density 3 and 1080px: 1080 - 48 = 1032, and min(840, 1032) = 840px.
            val maxAvailWidthPx = (screenWidth - screenMargin * 2).coerceAtLeast(with(density) { 112.dp.toPx() })
            val maxPopoverWidth = min(with(density) { 280.dp.toPx() }, maxAvailWidthPx)
            val maxPopoverWidthDp = with(density) { maxPopoverWidth.toDp() }

            val gap = with(density) { 4.dp.toPx() }

            // Measure options under surface container
            val availableHeightBelow =
                constraints.maxHeight - anchor.bottom.toInt() - with(density) { 16.dp.roundToPx() }
            // Room below the anchor minus 16dp, never below 100dp. With height 2400, anchor bottom
            // 300 and density 3: 2400 - 300 - 48 = 2052px.
            val maxPopoverHeightPx = availableHeightBelow.coerceAtLeast(with(density) { 100.dp.roundToPx() })

            // When scrollable is enabled, cap the height at 260.dp to ensure it is not too tall
            val maxHeightPxClamping = if (scrollable) {
                // Scrollable menus are also capped at 260dp, which is 780px at density 3; taller
                // content scrolls inside the column.
                min(maxPopoverHeightPx, with(density) { 260.dp.roundToPx() })
            } else {
                maxPopoverHeightPx
            }

            val cornerSize = if (isExpressive) 20.dp else 16.dp
            val surfaceShape = G2FieldShape(cornerSize)

            // Scale goes from 0.9 to 1 and alpha from 0 to 1 with progress; at progress 0.5 the
            // scale is 0.95.
            val clampedProgress = progress.coerceIn(0f, 1f)
                val animScale =
                    androidx.compose.ui.util.lerp(
                        start = 0.9f,
                        stop = 1f,
                        fraction = clampedProgress
                    )
            val animAlpha = clampedProgress

            // The card is composed inside the measure pass, so its content can be measured against
            // limits that depend on the anchor and the screen.
            val popoverMeasurables = subcompose("material_menu_card") {
                val interactionSource = remember { MutableInteractionSource() }

                val combinedModifier = Modifier
                    .graphicsLayer {
                        alpha = animAlpha
                        scaleX = animScale
                        scaleY = animScale
                        this.transformOrigin = transformOrigin
                    }
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // Swallow internal taps inside the menu command list
                    }
                    .onGloballyPositioned { coordinates ->
                        cardBounds = coordinates.boundsInWindow()
                    }

                Surface(
                    modifier = combinedModifier,
                    color = finalContainerColor,
                    shape = surfaceShape,
                    shadowElevation = 0.dp,
                    tonalElevation = 0.dp
                ) {
                    // IntrinsicSize.Max sizes the column to its widest item, held between 112dp
                    // and the computed maximum. The caller's modifier comes after those bounds,
                    // and the 4dp vertical padding sits inside the scroll area, so it scrolls with
                    // the items.
                    Column(
                        modifier =
                            Modifier
                                .width(IntrinsicSize.Max)
                                .widthIn(
                                    min = 112.dp,
                                    max = maxPopoverWidthDp
                                ) // Compact Material 3 Popover parameters
                                .then(modifier)
                                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                                .padding(vertical = 4.dp)
                    ) {
                        content()
                    }
                }
            }

            // Minimums are zeroed so the card wraps its content; the width limit stays the screen
            // width because the column caps its own width, and the height is capped at the clamped
            // maximum.
            val popoverPlaceable = popoverMeasurables.first().measure(
                constraints.copy(
                    minWidth = 0,
                    minHeight = 0,
                    maxHeight = maxHeightPxClamping
                )
            )

            val popWidth = popoverPlaceable.width.toFloat()
            val popHeight = popoverPlaceable.height.toFloat()

            val topBelowAnchor = anchor.bottom + gap
            val spaceBelow = constraints.maxHeight - screenMargin - topBelowAnchor
            val spaceAbove = anchor.top - gap - statusBarHeight

            // Flips above only when the card does not fit below and there is more room above. With
            // 200px below, a 500px card and 900px above, the top becomes anchor.top - gap - 500,
            // never above the status bar. Otherwise the card sits below, pushed up so its bottom
            // keeps the margin, but never above the status bar.
            val finalTop = if (spaceBelow < popHeight && spaceAbove > spaceBelow) {
                // 空间不足，向上翻转
                (anchor.top - gap - popHeight).coerceAtLeast(statusBarHeight)
            } else {
                topBelowAnchor.coerceIn(statusBarHeight, (constraints.maxHeight - screenMargin - popHeight).coerceAtLeast(statusBarHeight))
            }

            // BottomCenter centres the card on the anchor, BottomEnd lines up right edges,
            // BottomStart lines up left edges.
            val unclampedLeft = when (alignment) {
                PopoverAlignment.BottomCenter -> anchor.center.x - popWidth / 2f
                PopoverAlignment.BottomEnd -> anchor.right - popWidth
                PopoverAlignment.BottomStart -> anchor.left
            }

            // The popover keeps the 8dp screen margin on both sides whatever the alignment; when it
            // is wider than that leaves, it keeps the left margin, as finalTop keeps the top one.
            val finalLeft = unclampedLeft.coerceIn(screenMargin, (screenWidth - screenMargin - popWidth).coerceAtLeast(screenMargin))

            // The point the card grows from is the anchor edge or centre picked by the alignment,
            // given as a fraction of the card's width. For BottomEnd with anchor.right 1044,
            // finalLeft 444 and width 600, the fraction is (1044 - 444) / 600 = 1.0. A zero width
            // falls back to the centre.
            val pivotX = if (popWidth > 0) {
                val focusX = when (alignment) {
                    PopoverAlignment.BottomCenter -> anchor.center.x
                    PopoverAlignment.BottomEnd -> anchor.right
                    PopoverAlignment.BottomStart -> anchor.left
                }
                ((focusX - finalLeft) / popWidth).coerceIn(0f, 1f)
            } else {
                0.5f
            }

            // Repeats the flip test: a card above the anchor grows from its bottom edge, one below
            // from its top edge.
            val pivotY = if (spaceBelow < popHeight && spaceAbove > spaceBelow) {
                1.0f
            } else {
                0.0f
            }

            val newTransformOrigin = TransformOrigin(pivotX, pivotY)
            // Written only on change, so an unchanged pivot does not trigger another update from
            // inside measurement.
            if (transformOrigin != newTransformOrigin) {
                transformOrigin = newTransformOrigin
            }

            // The layout takes the full available size, and the card is placed at its computed
            // offsets truncated to whole pixels.
            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight
            ) {
                popoverPlaceable.place(
                    finalLeft.toInt(),
                    finalTop.toInt()
                )
            }
        }
    }
}
