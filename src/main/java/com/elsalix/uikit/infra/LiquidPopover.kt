/*
 * Draws an anchored glass popover menu, plus the menu rows and dividers used inside it.
 * LiquidPopover checks for a LiquidDialogHostState in composition. If one exists, it upserts a
 * content lambda under a remembered id after every composition and removes that entry on disposal;
 * otherwise it draws LiquidPopoverSurface in place. The surface runs a 0..1 Animatable driven by
 * `expanded` and stays composed until a collapse reaches 0. It uses SubcomposeLayout to measure
 * the content first, then draws a card whose size, radius and content alpha move from the anchor
 * rectangle toward that measured size. While expanded, a back press or a touch-down outside the
 * card (or outside the anchor, before the card is placed) calls onDismissRequest.
 */
package com.elsalix.uikit.infra

import android.view.MotionEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.util.lerp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.infra.interaction.InteractiveHighlight
import com.elsalix.uikit.infra.interaction.LiquidInteractiveStyle
import com.elsalix.uikit.infra.interaction.applyLiquidInteractiveTransform
import com.elsalix.uikit.infra.shape.G2FieldShape
import kotlin.math.min

/**
 * Style passed to applyLiquidInteractiveTransform, and only for cards whose scrollable flag is
 * false.
 */
private val PopoverInteractiveStyle =
    LiquidInteractiveStyle(
        6.dp,
        6.dp,
        0.08f,
        false,
    )

/**
 * Reports the node's bounds in root coordinates on each global position change; the caller stores
 * the Rect and passes it back as LiquidPopover's anchorBounds.
 */
fun Modifier.popoverAnchor(onBoundsChanged: (Rect) -> Unit): Modifier =
    this.onGloballyPositioned { coordinates ->
        onBoundsChanged(coordinates.boundsInRoot())
    }

/**
 * 统一的 LiquidGlass 风格 Popover（气泡菜单）。
 *
 * - 继承 `~base` 主题，跟随全局暗黑模式 (`LocalAppDarkTheme`) 与 `MaterialTheme`
 * - 内容通过 `content()` slot 注入
 * - 入口动效：从锚点放大到最终尺寸；退出：收缩消失 + 淡出
 * - 存在 `LocalLiquidDialogHostState` 时交由宿主绘制，否则就地绘制
 * - `anchorBounds` 由调用方通过 `popoverAnchor { onBoundsChanged(it) }` 采集
 */
@Composable
fun LiquidPopover(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    anchorBounds: Rect?,
    modifier: Modifier = Modifier,
    alignment: PopoverAlignment = PopoverAlignment.BottomEnd,
    containerColor: Color? = null,
    scrollable: Boolean = false,
    onProgressChanged: ((Float) -> Unit)? = null,
    backdrop: Backdrop? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Non-null only under an enclosing host; this alone decides between hosted and in-place
    // drawing.
    val hostState = LocalLiquidDialogHostState.current
    // Remembered so the id stays fixed across recompositions; the same id is used for every upsert
    // and for the final remove.
    val entryId = remember { nextLiquidDialogHostEntryId() }

    if (hostState != null) {
        // SideEffect runs after every successful composition, so the host always receives a lambda
        // that captures the current expanded, anchorBounds, content and callbacks.
        SideEffect {
            // visible mirrors expanded, but the hosted surface also receives expanded, so it can
            // still play its own collapse animation.
            hostState.upsert(
                id = entryId,
                visible = expanded,
                content = {
                    LiquidPopoverSurface(
                        expanded = expanded,
                        onDismissRequest = onDismissRequest,
                        anchorBounds = anchorBounds,
                        alignment = alignment,
                        modifier = modifier,
                        containerColor = containerColor,
                        scrollable = scrollable,
                        onProgressChanged = onProgressChanged,
                        backdrop = backdrop,
                        content = content,
                    )
                },
            )
        }
        // Keyed on host and id: the entry is removed when this call leaves composition, and the
        // old host's entry is removed if the host instance changes.
        DisposableEffect(hostState, entryId) {
            onDispose { hostState.remove(entryId) }
        }
    } else {
        // Without a host the surface is a fillMaxSize Box, so it covers whatever space the
        // caller's layout gives this call.
        LiquidPopoverSurface(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            anchorBounds = anchorBounds,
            alignment = alignment,
            modifier = modifier,
            containerColor = containerColor,
            scrollable = scrollable,
            onProgressChanged = onProgressChanged,
            backdrop = backdrop,
            content = content,
        )
    }
}

/**
 * Animates, lays out and hit-tests one popover card; callable directly or from a host entry, with
 * the same parameters as LiquidPopover except that alignment has no default.
 */
@Composable
fun LiquidPopoverSurface(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    anchorBounds: Rect?,
    alignment: PopoverAlignment,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
    scrollable: Boolean = false,
    onProgressChanged: ((Float) -> Unit)? = null,
    backdrop: Backdrop? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val animationScope = rememberCoroutineScope()
    // Keyed on the coroutine scope; its pressProgress and offset feed the card's layer transform,
    // and its gesture modifier is attached to non-scrollable cards.
    val interactiveHighlight = remember(animationScope) { InteractiveHighlight(animationScope) }
    val fallbackBackdrop = rememberLayerBackdrop()
    // Precedence is the explicit parameter, then LocalScreenBackdrop, then a backdrop remembered
    // here; the fallback is remembered unconditionally so composable call order never changes.
    val resolvedBackdrop = backdrop ?: LocalScreenBackdrop.current ?: fallbackBackdrop
    val isDarkTheme = LocalAppDarkTheme.current
    val density = LocalDensity.current

    // Status bar top inset in pixels, used only when anchorBounds is null and a title-bar anchor
    // has to be estimated.
    val statusBarTopPx =
        WindowInsets.statusBars.getTop(density).toFloat()

    // The initial value matches expanded, so a popover first composed as open starts at full size;
    // animateTo(1f) then finishes at once.
    val animProgress = remember { Animatable(if (expanded) 1f else 0f) }
    // Restarts on every change of expanded and cancels any animation in flight: opening takes 240
    // ms, closing 180 ms, and every frame's value goes to onProgressChanged.
    LaunchedEffect(expanded) {
        if (expanded) {
            animProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 240, easing = FastOutSlowInEasing),
            ) { onProgressChanged?.invoke(value) }
        } else {
            animProgress.animateTo(
                targetValue = 0f,
                animationSpec = tween(durationMillis = 180, easing = FastOutSlowInEasing),
            ) { onProgressChanged?.invoke(value) }
        }
    }

    val progress = animProgress.value
    // Stops composing once fully collapsed. While closing, progress above 0 keeps the shrink
    // visible; when reopening from 0, expanded being true keeps it composed.
    if (progress <= 0f && !expanded) return

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // 打开 popover 时清除所有焦点并收起键盘，避免 TextField 在 popover 露出时仍然聚焦
    LaunchedEffect(expanded) {
        if (expanded) {
            focusManager.clearFocus(force = true)
            keyboardController?.hide()
        }
    }

    // Only enabled while expanded, so during the closing animation back presses go to other
    // handlers.
    BackHandler(enabled = expanded) { onDismissRequest() }

    // The touch listener below lives as long as one expanded session, so it reads the latest
    // callback through this state rather than the first captured parameter.
    val currentOnDismissRequest by rememberUpdatedState(onDismissRequest)

    // Card bounds in window coordinates, written by onGloballyPositioned. Clearing them on
    // collapse makes the next opening hit-test against the anchor until the card is laid out
    // again.
    var cardBounds by remember { mutableStateOf<Rect?>(null) }
    LaunchedEffect(expanded) { if (!expanded) cardBounds = null }
    // 展开期间，落在卡片（或锚点）以外的按下事件会关闭 popover
    DisposableEffect(expanded) {
        // A collapsed popover registers nothing and returns an empty dispose action.
        if (!expanded) return@DisposableEffect onDispose { }
        val unregister = GlobalTouchDispatcher.register { event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                val bounds = cardBounds ?: anchorBounds
                if (bounds != null) {
                    // Rect.contains counts the left and top edges as inside and the right and
                    // bottom edges as outside.
                    val inside = bounds.contains(Offset(event.x, event.y))
                    if (!inside) currentOnDismissRequest()
                }
            }
        }
        onDispose { unregister() }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Two subcompositions: the first measures the content at its natural size; the second
        // draws the card from that size and the current progress.
        SubcomposeLayout(Modifier.fillMaxSize()) { constraints ->

            // anchorBounds 为 null 时，按对齐方式估算标题栏按钮的位置
            val effectiveAnchor =
                anchorBounds
                    ?: with(density) {
                        val buttonSizePx = 48.dp.toPx()
                        val titleWidthPx = 120.dp.toPx()
                        val screenWidthPx = constraints.maxWidth.toFloat()
                        // Example at density 3, a 1080 px width and a 72 px status bar. BottomEnd
                        // gives the rect (900, 76, 1044, 220), since 48dp is 144 px and the 12dp
                        // margin is 36 px. BottomCenter gives a 360 px title rect from 360 to 720.
                        when (alignment) {
                            PopoverAlignment.BottomCenter -> {
                                val anchorLeft = (screenWidthPx - titleWidthPx) / 2f
                                Rect(
                                    anchorLeft,
                                    statusBarTopPx + 4f,
                                    anchorLeft + titleWidthPx,
                                    statusBarTopPx + 4f + buttonSizePx,
                                )
                            }

                            PopoverAlignment.BottomEnd -> {
                                val anchorRight = screenWidthPx - 12.dp.toPx()
                                Rect(
                                    anchorRight - buttonSizePx,
                                    statusBarTopPx + 4f,
                                    anchorRight,
                                    statusBarTopPx + 4f + buttonSizePx,
                                )
                            }

                            PopoverAlignment.BottomStart -> {
                                val anchorLeft = 12.dp.toPx()
                                Rect(
                                    anchorLeft,
                                    statusBarTopPx + 4f,
                                    anchorLeft + buttonSizePx,
                                    statusBarTopPx + 4f + buttonSizePx,
                                )
                            }
                        }
                    }

            // 计算最大宽度
            val dynamicMaxWidthDp = with(density) {
                // UI 上限：Popover 气泡 最大宽度
                val maxWidthPx = 300.dp.toPx()

                // 水平方向防碰撞：与屏幕边缘保持的间距
                val titleButtonClearancePx = (4.dp + 2 * 12.dp + 48.sp.toDp()).toPx()
                // The clearance line above is 4dp plus 24dp plus 48sp in dp; at density 3 with
                // font scale 1 that is 76dp, or 228 px. The 180dp floor is 540 px.
                val minPopoverWidthPx = 180.dp.toPx()

                // 覆盖所有按钮对齐情况
                val maxAllowedWidth =
                    when (alignment) {
                        // Twice the smaller distance from the anchor centre to either clearance
                        // line. With centre 540 and clearance 228, both sides are 312, so the
                        // result is 624 px, above the 540 px floor.
                        PopoverAlignment.BottomCenter -> {
                            val distLeft =
                                effectiveAnchor.center.x - titleButtonClearancePx
                            val distRight =
                                (constraints.maxWidth - titleButtonClearancePx) -
                                    effectiveAnchor.center.x
                            val minHalfDist = min(distLeft, distRight).coerceAtLeast(0f)
                            (minHalfDist * 2f).coerceAtLeast(minPopoverWidthPx) // 总宽度
                        }

                        // Room from the clearance line up to the anchor's right edge: 1044 - 228 =
                        // 816 px, because this card grows leftward.
                        PopoverAlignment.BottomEnd -> {
                            (effectiveAnchor.right - titleButtonClearancePx)
                                .coerceAtLeast(minPopoverWidthPx)
                        }
                        // Room from the anchor's left edge to the right clearance line: 1080 - 228
                        // - 36 = 816 px.
                        PopoverAlignment.BottomStart -> {
                            (constraints.maxWidth - titleButtonClearancePx - effectiveAnchor.left)
                                .coerceAtLeast(minPopoverWidthPx)
                        }
                    }
                // The 300dp cap is above the 180dp floor, so the result always lies between 180dp
                // and 300dp; the 624 px case becomes 208dp.
                min(maxWidthPx, maxAllowedWidth).toDp()
            }

            // 测算 Menu 内容的目标尺寸
            val contentMeasurables =
                subcompose("menu_content_measurement") {
                    // This Column is measured only for its size and is never placed. content() is
                    // therefore composed in both subcompositions, so any effects inside it run
                    // twice.
                    val scrollModifier = if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
                    Column(
                        modifier = Modifier
                            .widthIn(min = 180.dp, max = dynamicMaxWidthDp)
                            .then(modifier)
                            .then(scrollModifier)
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        content()
                    }
                }

            // 计算可用空间
            val availableHeightPx =
                (constraints.maxHeight - effectiveAnchor.top.toInt() -
                    with(density) { 16.dp.roundToPx() })
                    .coerceAtLeast(with(density) { 100.dp.roundToPx() })

            // The available height runs from the anchor top to the bottom, less 16dp, and is at
            // least 100dp. Scrollable popovers are also capped at 256dp: with a 2400 px height and
            // top 76, 2276 px becomes 768 px.
            val maxAvailableHeightPx =
                if (scrollable) {
                    min(availableHeightPx, with(density) { 256.dp.roundToPx() })
                } else {
                    availableHeightPx
                }

            // 对内容进行最终测量
            val placeable =
                contentMeasurables.first().measure(
                    constraints.copy(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = maxAvailableHeightPx,
                    ),
                )

            // The target size comes from the measured Column, whose widthIn keeps the width within
            // 180dp..dynamic maximum, and whose height is capped by the limit above.
            val targetWContent = placeable.width.toFloat()
            val targetHContent = placeable.height.toFloat()

            // 动画目标：从按钮尺寸开始，扩展到内容尺寸
            val startW =
                if (effectiveAnchor.width > 0f) effectiveAnchor.width else with(density) { 48.dp.toPx() }
            val startH =
                if (effectiveAnchor.height > 0f) effectiveAnchor.height else with(density) { 48.dp.toPx() }

            // Progress 0 gives the anchor size and 1 the content size. A 144 px anchor growing to
            // 624 px is 384 px wide at 0.5; a zero-size anchor starts from 48dp.
            val w = lerp(startW, targetWContent, progress)
            val h = lerp(startH, targetHContent, progress)

            // 初始半径 = 高/2，展开后为 20.dp
            val radius =
                lerp(
                    startH / 2f,
                    with(density) { 20.dp.toPx() },
                    progress,
                )

            // The card stays attached to the anchor: BottomEnd shares right edges and grows
            // leftward, BottomStart shares left edges, and BottomCenter keeps the centres
            // together.
            val left =
                when (alignment) {
                    PopoverAlignment.BottomCenter -> effectiveAnchor.center.x - w / 2f
                    PopoverAlignment.BottomEnd -> effectiveAnchor.right - w
                    PopoverAlignment.BottomStart -> effectiveAnchor.left
                }
            // The top edge is fixed at the anchor's top, so the card covers the anchor and grows
            // only downward.
            val top = effectiveAnchor.top

            // 测量并放置 Surface + Card（带内容）
            val cardMeasurables =
                subcompose("menu_surface_card") {
                    // At progress 0 the radius is half the anchor height, e.g. 72 px for a 144 px
                    // anchor, ending at 20dp, which is 60 px at density 3.
                    val shape = G2FieldShape(radius = with(density) { radius.toDp() })

                    // Content stays invisible for the first quarter of progress, then fades in
                    // linearly; progress 0.625 gives alpha 0.5.
                    val contentAlpha =
                        if (progress > 0.25f) {
                            ((progress - 0.25f) / 0.75f).coerceIn(0f, 1f)
                        } else {
                            0f
                        }

                    // An explicit containerColor wins; otherwise the popover preset's colour for
                    // the current theme and colour scheme is used.
                    val resolvedContainerColor =
                        containerColor ?: LiquidGlassPresets.Popover.surfaceColor(
                            isDarkTheme,
                            MaterialTheme.colorScheme,
                        )

                    // Sized to the interpolated w and h on every frame. Its window bounds are
                    // reported into cardBounds, which the touch listener checks before the anchor.
                    Box(
                        modifier =
                            Modifier
                                .size(
                                    width = with(density) { w.toDp() },
                                    height = with(density) { h.toDp() },
                                )
                                .drawBackdrop(
                                    backdrop = resolvedBackdrop,
                                    shape = { shape },
                                    effects = {
                                        LiquidGlassPresets.Popover.applyEffects(this, isDarkTheme)
                                    },
                                    highlight = {
                                        LiquidGlassPresets.Popover.highlight(isDarkTheme)
                                    },
                                    shadow = {
                                        LiquidGlassPresets.Popover.shadow(isDarkTheme)
                                    },
                                    layerBlock = {
                                        if (!scrollable) {
                                            // Scrollable cards get neither this press transform
                                            // nor the gesture modifier below; only the no-op
                                            // clickable stays on them.
                                            applyLiquidInteractiveTransform(
                                                style = PopoverInteractiveStyle,
                                                pressProgress = interactiveHighlight.pressProgress,
                                                offset = interactiveHighlight.offset,
                                                size = size,
                                            )
                                        }
                                    },
                                    onDrawSurface = { drawRect(resolvedContainerColor) },
                                )
                                .clip(shape)
                                .then(if (scrollable) Modifier else interactiveHighlight.gestureModifier)
                                // 气泡框内部充当一道"硬拦截墙"，拦截落在气泡上的点击事件。
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = {},
                                )
                                .onGloballyPositioned { coordinates ->
                                    cardBounds = coordinates.boundsInWindow()
                                },
                    ) {
                        // Alpha is applied on a separate graphics layer, so the content fades on
                        // its own while the glass surface stays fully drawn.
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .graphicsLayer { alpha = contentAlpha },
                        ) {
                            // Fixed at the target content width instead of w, so rows keep their
                            // final layout while the card grows; anything outside the card is
                            // clipped by clip(shape).
                            Column(
                                modifier =
                                    Modifier
                                        .width(with(density) { targetWContent.toDp() })
                                        .then(
                                            if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier,
                                        )
                                        .padding(vertical = 4.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                content()
                            }
                        }
                    }
                }

            // Minimums are zeroed so the size modifier alone sets the card's size, within the
            // parent's maximums.
            val cardPlaceable = cardMeasurables.first().measure(constraints.copy(minWidth = 0, minHeight = 0))
            // The layout takes the full constraints; the card's position is truncated to whole
            // pixels by toInt.
            layout(constraints.maxWidth, constraints.maxHeight) {
                cardPlaceable.place(left.toInt(), top.toInt())
            }
        }
    }
}

/**
 * Popover 内单个菜单行。
 * - 等高圆角 Row，按压/选中时底色叠加
 * - 仅 checked == true 时显示对勾
 * - leadingIcon / trailingText 为可选元素；trailingText 用于注入计数、状态等次要信息
 */
@Composable
fun LiquidMenuItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checked: Boolean? = null,
    leadingIcon: ImageVector? = null,
    trailingText: String? = null,
) {
    // Rows use a 16dp shape for both the clip and the pressed or checked background.
    val itemShape = G2FieldShape(radius = 16.dp)
    val colorScheme = MaterialTheme.colorScheme
    val isDarkTheme = LocalAppDarkTheme.current
    // Only true counts as checked; null and false both hide the check mark and skip the checked
    // background.
    val isChecked = checked == true

    val haptics = LocalHapticFeedback.current
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Pressed wins over checked, so a pressed checked row shows the 8% overlay and animates back
    // to 12% on release.
    val targetBgColor =
        when {
            isPressed -> (if (isDarkTheme) Color.White else Color.Black).copy(alpha = 0.08f)
            isChecked -> (if (isDarkTheme) Color.White else Color.Black).copy(alpha = 0.12f)
            else -> Color.Transparent
        }

    // Every change of background, including the release back to transparent, animates over 240 ms.
    val animatedBgColor by animateColorAsState(
        targetValue = targetBgColor,
        animationSpec = tween(durationMillis = 240, easing = LinearOutSlowInEasing),
        label = "menuItemBgColor"
    )

    // The outer padding sits before the clip, so the highlight is inset 4dp by 2dp from the card;
    // the inner 14dp by 10dp padding falls inside the highlighted area.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp)
                .clip(itemShape)
                .background(animatedBgColor)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                ) {
                    // Haptics fire before onClick. When enabled is false the clickable is
                    // disabled, so there is no haptic, no onClick and no pressed background.
                    haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                }
                .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon has no content description and dims to 38% alpha when the row is
        // disabled.
        if (leadingIcon != null) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint =
                    if (enabled) {
                        colorScheme.onSurfaceVariant
                    } else {
                        colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                    },
            )
        }

        // The title is held to one line and at most 160dp, with an ellipsis, so trailing text and
        // the check mark keep their space.
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            color =
                if (enabled) {
                    colorScheme.onSurface
                } else {
                    colorScheme.onSurface.copy(alpha = 0.38f)
                },
            modifier = Modifier.widthIn(max = 160.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // Trailing text takes all remaining width and aligns right. Without it, a weighted Spacer
        // still pushes the check mark to the end.
        if (trailingText != null) {
            Text(
                text = trailingText,
                style = MaterialTheme.typography.labelMedium,
                color = colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.End, // 文字在自己的框内向右对齐
                modifier = Modifier.weight(1f), // 占满剩余空间
            )
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }

        // An 18dp check mark in the primary colour, shown only when checked is true.
        if (isChecked) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colorScheme.primary,
            )
        }
    }
}

@Composable
fun LiquidMenuDivider(modifier: Modifier = Modifier) {
    // A 0.5dp divider inset 12dp horizontally, with 4dp above and below, in a faded outline
    // colour.
    HorizontalDivider(
        modifier = modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        thickness = 0.5.dp,
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f),
    )
}

/**
 * Dispose action that removes a host entry by id, matching the onDispose inside LiquidPopover.
 */
internal class RemovePopoverOnDispose(
    private val hostState: LiquidDialogHostState,
    private val popoverId: Long
) : DisposableEffectResult {
    override fun dispose() = hostState.remove(popoverId)
}

/**
 * Dispose action that does nothing, matching the collapsed branch of the touch effect.
 */
internal class NoOpOnDispose : DisposableEffectResult {
    override fun dispose() {}
}

/**
 * Dispose action that runs the given unregister function once on dispose, matching the touch
 * effect's cleanup.
 */
internal class UnregisterOnDispose(
    private val unregister: () -> Unit
) : DisposableEffectResult {
    override fun dispose() = unregister()
}
