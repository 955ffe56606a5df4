/*
 * Builds a full-screen layout from layers ordered by zIndex: the content, a top-bar background, a
 * title-and-button overlay and a dialog layer. Nested scrolling in the content feeds
 * TitleBarScrollState. The resulting collapsed flag drives two fade animations, one for the bar
 * background and one for the title. Title, button visibility and callbacks come from
 * LiquidScreenState unless an explicit parameter overrides them, and the action bar height is
 * written back into that state after each composition. Two layer backdrops are combined and
 * provided to descendants. A root pointer handler forwards every touch, shifted into window
 * coordinates, to GlobalTouchDispatcher.
 */
package com.elsalix.uikit.infra

import android.view.MotionEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberCombinedBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.internal.LiquidTopBarBackground
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import com.elsalix.uikit.screen.internal.ZafiroTopBarLayout
import com.elsalix.uikit.screen.ZafiroTopBarDefaults
import com.elsalix.uikit.screen.internal.MaterialTopBarBackground

/**
 * Static local with a null default, so code outside a LiquidScreen sees no backdrop; LiquidScreen
 * provides the combined content and chrome backdrop here.
 */
val LocalScreenBackdrop = staticCompositionLocalOf<Backdrop?> { null }

/**
 * Added to the navigation bar inset to form the content bottom padding, e.g. a 48dp inset gives
 * 98dp.
 */
private val BottomInsetSpacing = 50.dp
/**
 * Added to the navigation bar inset for the action button padding, e.g. a 48dp inset gives 72dp.
 */
private val ActionButtonBottomSpacing = 24.dp

/**
 * 状态驱动的液态玻璃屏幕。
 *
 * 标题、按钮显示与点击回调默认取自 [LiquidScreenState]，显式传入的参数优先。
 *
 * ## 响应滚动上报
 * content 内的滚动通过嵌套滚动上报给 [titleBarScroll]，
 * LiquidScreen 统一处理折叠。
 */
@Composable
fun LiquidScreen(
    state: LiquidScreenState,
    titleBarScroll: TitleBarScrollState,
    modifier: Modifier = Modifier,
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
    // The view is read inside the pointer handler to find its place in the window.
    val density = LocalDensity.current
    val view = LocalView.current
    // Filled with the content layer only under the LiquidGlass theme; the top bar background
    // samples it.
    val contentBackdrop = rememberLayerBackdrop()
    // Passed only to LiquidTopBarBackground, and also reaches descendants and the top bar through
    // the combined backdrop.
    val chromeBackdrop = rememberLayerBackdrop()
    val screenBackdrop = rememberCombinedBackdrop(
        contentBackdrop,
        chromeBackdrop
    )
    // 标题水平留白：两份 12dp 间距加上 48sp 换算的宽度。
    val titleHorizontalPadding = with(density) {
        // At a font scale of 1, 48sp equals 48dp, so the padding is 72dp; larger font scales widen
        // it.
        12.dp * 2 + 48.sp.toDp()
    }
    // Remembered for the life of this composition; its entries render in the dialog layer at
    // zIndex 4.
    val dialogHostState = remember { LiquidDialogHostState() }

    // ─── 内部计算 ───────────────────────────────────────
    // 顶栏高度由状态栏内边距 + 按钮槽位高度组成。
    val topBarInsetPadding = WindowInsets.statusBars
        .asPaddingValues()
        .calculateTopPadding()
    // With a 24dp status bar, both heights below come to 24dp plus this slot height.
    val buttonSlotHeight = ZafiroTopBarDefaults.ButtonSlotHeight
    // Sets the content top padding and is reported to the state.
    val actionBarHeight = topBarInsetPadding + buttonSlotHeight
    // Same value as actionBarHeight; it sizes the bar background and the overlay box.
    val topBarHeight = topBarInsetPadding + buttonSlotHeight
    // The inset arrives in pixels and is converted to dp for the padding sums.
    val navigationBarInsetPadding = with(density) {
        WindowInsets.navigationBars.getBottom(density).toDp()
    }

    // A non-collapsible title passes a zero threshold to addScroll.
    val collapseThreshold =
        if (state.isTitleCollapsible()) titleBarCollapseThreshold else 0.dp
    val collapseThresholdPx = with(density) { collapseThreshold.toPx() }
    // The scroll connection is remembered only per titleBarScroll, so it reads this holder to see
    // the latest threshold after density or collapsibility changes.
    val currentThresholdPx = rememberUpdatedState(collapseThresholdPx)

    // ─── 折叠 ────────────────────────────────────────────
    val scrollConnection =
        remember(titleBarScroll) {
            // Only scroll the content actually consumed is counted, so overscroll at the list ends
            // does not change the collapse count.
            object : NestedScrollConnection {
                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource
                ): Offset {
                    // Negated so scrolling toward later content counts as positive, e.g.
                    // consumed.y = -30 gives delta 30.
                    val delta = -consumed.y
                    if (delta != 0f) {
                        titleBarScroll.addScroll(delta, currentThresholdPx.value)
                    }
                    // Consumes nothing, leaving the remaining scroll for ancestors.
                    return Offset.Zero
                }
            }
        }

    // ─── 过渡动画（基于折叠状态变化）──────────────────
    // Content that reports its own collapsed state (ReportTitleBarCollapsed) overrides the count
    // kept by titleBarScroll.
    val collapsedReport = remember { mutableStateOf<(() -> Boolean)?>(null) }
    // When content has put a lambda in collapsedReport, its result wins; any state that lambda
    // reads is tracked, so the flag updates when it changes.
    val isCollapsed by remember(titleBarScroll) {
        derivedStateOf { collapsedReport.value?.invoke() ?: titleBarScroll.collapsed }
    }
    // Also placed in the content context so children see the same flag.
    val isCollapsible = state.isTitleCollapsible()
    // Shared by both alpha animations so the bar and the title fade in step.
    val animSpec =
        tween<Float>(
            durationMillis = 280,
            easing = LinearOutSlowInEasing
        )

    // The bar background is hidden while expanded and fades to full when collapsed.
    val barAlpha by
        animateFloatAsState(
            if (isCollapsed) 1f
            else
                0f,
            animSpec,
            label = "topBarAlpha"
        )
    // A non-collapsible title is always fully shown; a collapsible one shows only once collapsed,
    // e.g. collapsible and expanded gives 0.
    val baseTitleAlpha by
        animateFloatAsState(
            if (!isCollapsible || isCollapsed) 1f
            else
                0f,
            animSpec,
            label = "topBarBaseTitleAlpha"
        )

    // 把操作栏高度同步到 state
    SideEffect { state.setActionBarHeight(actionBarHeight) }

    // 向子孙 Composable 提供背景与弹窗宿主
    CompositionLocalProvider(
        LocalScreenBackdrop provides screenBackdrop,
        LocalLiquidDialogHostState provides dialogHostState,
        LocalHasActiveDialog provides dialogHostState.hasActiveDialog,
        LocalTitleBarCollapsedReport provides collapsedReport
    ) {
        // LiquidGlass 主题下把内容层记录到 contentBackdrop，供顶栏取样
        val currentThemeIsLiquidGlass = LocalThemeStyle.current == ThemeStyle.LiquidGlass
        // Under other themes contentBackdrop records nothing, and MaterialTopBarBackground is used
        // instead.
        val contentRootDrawModifier =
            if (currentThemeIsLiquidGlass)
                Modifier.layerBackdrop(contentBackdrop)
            else Modifier

        // The root only observes touches here; nothing is consumed, so layers below still receive
        // every event.
        Box(
            modifier = modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Every touch on the screen passes this root first (the Initial pass runs
                    // before any layer below), so it is handed on to GlobalTouchDispatcher: an
                    // open popover or menu hears a tap outside it, whatever layer takes the tap.
                    // The event comes in the view's coordinates; the listeners compare it with
                    // bounds in the window, so it is handed on offset by the view's place there.
                    awaitPointerEventScope {
                        while (true) {
                            // Events without a platform MotionEvent are skipped.
                            awaitPointerEvent(PointerEventPass.Initial).motionEvent?.let { event ->
                                val inWindow = IntArray(2).also(view::getLocationInWindow)
                                // A copy is shifted so the event Compose is still dispatching
                                // stays in view coordinates, e.g. a view at (0, 80) turns a touch
                                // at (100, 200) into (100, 280).
                                val moved = MotionEvent.obtain(event)
                                moved.offsetLocation(inWindow[0].toFloat(), inWindow[1].toFloat())
                                GlobalTouchDispatcher.dispatch(moved)
                                // The copy is recycled right after dispatch, so listeners must not
                                // keep a reference to it.
                                moved.recycle()
                            }
                        }
                    }
                }
        ) {
            // ─── 基础层：背景 + 内容 ────────────────────────
            CompositionLocalProvider(
                LocalLiquidScreenContentContext provides
                    LiquidScreenContentContext(
                        topPadding = actionBarHeight,
                        bottomPadding =
                            navigationBarInsetPadding +
                                BottomInsetSpacing,
                        actionButtonBottomPadding =
                            navigationBarInsetPadding +
                                ActionButtonBottomSpacing,
                        isTitleCollapsible = isCollapsible
                    )
            ) {
                // The layer backdrop comes before the background in the chain, so the recorded
                // layer holds the background colour as well as the content.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollConnection)
                            .then(contentRootDrawModifier)
                            .background(MaterialTheme.colorScheme.background)
                ) { content() }
            }

            // ─── Blur 层（按 showTopBar 与 showBlurLayer 淡入淡出）────────
            AnimatedVisibility(
                visible = showTopBar && state.showBlurLayer,
                modifier = Modifier.zIndex(2f).align(Alignment.TopCenter),
                enter = fadeIn(tween(320, easing = FastOutSlowInEasing)),
                exit = fadeOut(tween(320, easing = FastOutSlowInEasing))
            ) {
                // Both branches get the same bar height and barAlpha, so the collapse fade behaves
                // alike across themes.
                if (currentThemeIsLiquidGlass) {
                    // Draws the glass bar from the recorded content and also receives
                    // chromeBackdrop.
                    LiquidTopBarBackground(
                        contentBackdrop = contentBackdrop,
                        chromeBackdrop = chromeBackdrop,
                        chromeHeight = topBarHeight,
                        buttonSlotHeight = buttonSlotHeight,
                        topInset = topBarInsetPadding,
                        barAlpha = barAlpha
                    )
                } else {
                    // Needs no backdrop, only the height and fade.
                    MaterialTopBarBackground(
                        chromeHeight = topBarHeight,
                        barAlpha = barAlpha
                    )
                }
            }

            // ─── 交互层（overlay：标题和按钮）───────────────
            if (showTopBar) {
                // Sits above the blur layer at zIndex 2 and is only as tall as the top bar, so
                // touches below it reach the content.
                Box(
                    modifier =
                        Modifier.zIndex(3f)
                            .align(Alignment.TopCenter)
                            .fillMaxWidth()
                            .height(topBarHeight)
                ) {
                    // Each nullable parameter falls back to the matching state value through the
                    // elvis operator, so passing null keeps the state's choice.
                    ZafiroTopBarLayout(
                        title = state.title,
                        titleDirection = state.titleDirection,
                        baseTitleAlpha = baseTitleAlpha,
                        topInset = topBarInsetPadding,
                        isOccluded = isOccluded,
                        leftButtonAlpha = leftButtonAlpha,
                        rightButtonAlpha = rightButtonAlpha,
                        showLeftButton = showLeftButton ?: state.showLeftButton,
                        showRightButton = showRightButton
                                ?: state.showRightButton,
                        actionsEnabled = actionsEnabled,
                        backdrop = screenBackdrop,
                        titleHorizontalPadding = titleHorizontalPadding,
                        onLeftClick = onLeftClick ?: state.onLeftClick,
                        onRightClick = onRightClick ?: state.onRightClick,
                        onLeftButtonBoundsChanged =
                            onLeftButtonBoundsChanged,
                        onRightButtonBoundsChanged =
                            onRightButtonBoundsChanged,
                        leftButton = leftButton,
                        rightButton = rightButton,
                        overlayContent = overlayContent
                    )
                }
            }

            // ─── Dialog 层 ────────────
            Box(
                modifier =
                    Modifier.fillMaxSize()
                        .zIndex(4f)
            ) {
                // Keying by id keeps each dialog's composition state with its entry when other
                // entries are added or removed.
                dialogHostState.entries.forEach { entry ->
                    key(entry.id) { entry.content() }
                }
            }
        }
    }
}
