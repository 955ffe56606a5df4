/*
 * Draws a top bar made of a centred, animated title, optional left and right buttons and an
 * optional overlay, inside a box whose height is the top inset plus a fixed slot height and which
 * swallows every pointer event that lands on it. A title change plays a horizontal slide-and-fade
 * whose direction follows titleDirection. Title opacity is the caller's alpha times an occlusion
 * fade, and that fade only takes effect under the LiquidGlass theme. Each button keeps its last
 * non-null composable, so its exit animation still has content to draw after the caller passes
 * null. The title padding animates wider when neither button is shown.
 */
package com.elsalix.uikit.screen.internal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.Backdrop
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.button.ZafiroTopBarButton
import com.elsalix.uikit.infra.LiquidScreenTitle
import com.elsalix.uikit.infra.TitleDirection
import com.elsalix.uikit.screen.ZafiroTopBarDefaults

/**
 * Buttons are overlaid on the title area rather than taking layout space beside it, so
 * titleHorizontalPadding must leave room for them. The bounds callbacks are passed straight to
 * ZafiroTopBarButton and are not read here.
 */
@Composable
fun ZafiroTopBarLayout(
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
    // Both the title transition and the padding animation use this duration, so a title swap and a
    // padding change that happen together finish at the same time.
    val titleDurationMillis = 320
    val themeStyle = LocalThemeStyle.current
    val isLiquidGlass = themeStyle == ThemeStyle.LiquidGlass
    // isOccluded is ignored outside LiquidGlass, where the target stays 1.
    val occlusionTargetValue = if (isLiquidGlass && isOccluded) 0f else 1f
    val occlusionAlpha by animateFloatAsState(
        targetValue = occlusionTargetValue,
        animationSpec = tween(
            durationMillis = 200,
            easing = LinearOutSlowInEasing
        ),
        label = "zafiroTopBarOccludedAlpha",
    )
    // For example, with baseTitleAlpha 0.8 and the occlusion fade halfway at 0.5, the title draws
    // at 0.4.
    val effectiveTitleAlpha = occlusionAlpha * baseTitleAlpha

    // This is written during composition whenever a non-null button arrives. When the caller later
    // passes null, isLeftButtonShown turns false but this saved lambda still gives
    // AnimatedVisibility something to draw while it animates out.
    var lastLeftButton by remember { mutableStateOf(leftButton) }
    if (leftButton != null) {
        lastLeftButton = leftButton
    }
    // This is null only if no left button has been supplied since this composable entered
    // composition.
    val leftButtonToDraw = leftButton ?: lastLeftButton
    // Visibility needs both the flag and a current non-null button; a remembered lambda alone
    // never makes the button visible.
    val isLeftButtonShown = showLeftButton && leftButton != null

    var lastRightButton by remember { mutableStateOf(rightButton) }
    if (rightButton != null) {
        lastRightButton = rightButton
    }
    // Same fallback as the left side: keep drawing the last right button during its exit.
    val rightButtonToDraw = rightButton ?: lastRightButton
    val isRightButtonShown = showRightButton && rightButton != null

    // 左右按钮使用各自的进出场动画
    val (leftEnter, leftExit) = remember(isLiquidGlass) {
        // Since + binds tighter than infix to, this builds a Pair of (enter, exit). In LiquidGlass
        // the button grows from scale 0 and shrinks back over 280 ms. Otherwise it slides a
        // quarter of its own width from the left, so a 48 px button starts 12 px to the left of
        // its resting place.
        if (isLiquidGlass) {
            // Liquid 风格：原地缩放和淡入淡出，不位移
            fadeIn(tween(280, easing = LinearOutSlowInEasing)) +
                    scaleIn(
                        tween(280, easing = LinearOutSlowInEasing),
                        initialScale = 0f
                    ) to
                    fadeOut(tween(280, easing = LinearOutSlowInEasing)) +
                    scaleOut(tween(280, easing = LinearOutSlowInEasing), targetScale = 0f)
        } else {
            // 其他风格：微弱位移和淡入淡出
            fadeIn(tween(200, easing = LinearOutSlowInEasing)) +
                    slideInHorizontally(tween(200, easing = FastOutSlowInEasing)) { -it / 4 } to
                    fadeOut(tween(150, easing = LinearOutSlowInEasing)) +
                    slideOutHorizontally(tween(150, easing = FastOutSlowInEasing)) { -it / 4 }
        }
    }

    // This mirrors the left side except the offset is positive (it / 4), so the right button
    // slides in from and out towards the right edge.
    val (rightEnter, rightExit) = remember(isLiquidGlass) {
        if (isLiquidGlass) {
            // Liquid 风格：原地缩放和淡入淡出
            fadeIn(tween(280, easing = LinearOutSlowInEasing)) +
                    scaleIn(
                        tween(280, easing = LinearOutSlowInEasing),
                        initialScale = 0f
                    ) to
                    fadeOut(tween(280, easing = LinearOutSlowInEasing)) +
                    scaleOut(tween(280, easing = LinearOutSlowInEasing), targetScale = 0f)
        } else {
            // 其他风格：微弱位移和淡入淡出
            fadeIn(tween(200, easing = LinearOutSlowInEasing)) +
                    slideInHorizontally(tween(200, easing = FastOutSlowInEasing)) { it / 4 } to
                    fadeOut(tween(150, easing = LinearOutSlowInEasing)) +
                    slideOutHorizontally(tween(150, easing = FastOutSlowInEasing)) { it / 4 }
        }
    }

    // The pointer handler comes before padding, so the whole width, padding included, consumes
    // touches. Its key is Unit, so the handler is never restarted by recomposition.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(topInset + ZafiroTopBarDefaults.ButtonSlotHeight)
            .pointerInput(Unit) {
                // 消费顶栏区域内的触摸事件
                awaitPointerEventScope {
                    // Each awaitPointerEvent suspends until the next event; the loop only stops
                    // when the coroutine is cancelled as the node leaves composition.
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            }
            .padding(horizontal = ZafiroTopBarDefaults.HorizontalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        // 当左侧无返回键且右侧无按钮时，让标题独占整个可用空间，左右边距都拉大到 ExpandedContentPadding。
        // 当其中一侧或两侧有按钮时，采用传入的 titleHorizontalPadding。
        val effectiveHorizontalPadding by animateDpAsState(
            targetValue = if (!isLeftButtonShown && !isRightButtonShown) {
                // The outer Box already applies HorizontalPadding, so subtracting it makes the
                // total side inset equal ExpandedContentPadding. For example, 24 dp expanded minus
                // 16 dp outer gives 8 dp more here.
                ZafiroTopBarDefaults.ExpandedContentPadding - ZafiroTopBarDefaults.HorizontalPadding
            } else {
                // This value is added to the outer HorizontalPadding and is not reduced by it.
                titleHorizontalPadding
            },
            animationSpec = tween(
                durationMillis = titleDurationMillis,
                easing = FastOutSlowInEasing
            ),
            label = "zafiroTopBarHorizontalPadding",
        )

        // The lambda captures titleDirection, so it is remembered with that as its key. Without
        // the key, a later direction change would keep using the direction from the first
        // composition.
        val contentTransformProvider =
            remember<AnimatedContentTransitionScope<LiquidScreenTitle>.() -> ContentTransform>(titleDirection) {
                {
                    val titleEasing = FastOutSlowInEasing
                    // Forward: the new title enters from a full width to the right while the old
                    // one leaves a full width to the left, both fading over the shared duration.
                    val forwardContentTransform = slideInHorizontally(
                        animationSpec = tween(
                            titleDurationMillis,
                            easing = titleEasing
                        )
                    ) { it } + fadeIn(tween(titleDurationMillis, easing = titleEasing)) togetherWith
                            slideOutHorizontally(
                                animationSpec = tween(
                                    titleDurationMillis,
                                    easing = titleEasing
                                )
                            ) { -it } + fadeOut(tween(titleDurationMillis, easing = titleEasing))
                    // Back is the exact mirror: the new title enters from the left and the old one
                    // exits to the right.
                    val backContentTransform = slideInHorizontally(
                        animationSpec = tween(
                            titleDurationMillis,
                            easing = titleEasing
                        )
                    ) { -it } + fadeIn(tween(titleDurationMillis, easing = titleEasing)) togetherWith
                            slideOutHorizontally(
                                animationSpec = tween(
                                    titleDurationMillis,
                                    easing = titleEasing
                                )
                            ) { it } + fadeOut(tween(titleDurationMillis, easing = titleEasing))
                    // This when covers Forward, Back and None, and each branch yields a
                    // ContentTransform.
                    val transform = when (titleDirection) {
                        TitleDirection.Forward -> forwardContentTransform
                        TitleDirection.Back -> backContentTransform
                        // TitleDirection.None 时不做进出场动画
                        TitleDirection.None -> ContentTransform(
                            targetContentEnter = EnterTransition.None,
                            initialContentExit = ExitTransition.None,
                            targetContentZIndex = 0f,
                            sizeTransform = SizeTransform(clip = false),
                        )
                    }
                    // using replaces the size transform of whichever branch was chosen, so with
                    // clip = false sliding titles may draw outside the content bounds while the
                    // size animates.
                    transform using SizeTransform(clip = false)
                }
            }
        // contentKey makes titles with equal non-null keys count as the same content, so changing
        // such a title updates it in place with no slide. Titles without a key are compared by
        // equality.
        AnimatedContent(
            targetState = title,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(top = topInset)
                .fillMaxHeight()
                .padding(horizontal = effectiveHorizontalPadding),
            transitionSpec = contentTransformProvider,
            label = "zafiroTitle",
            contentKey = { it.key ?: it },
        ) { targetTitle ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = effectiveTitleAlpha },
                contentAlignment = Alignment.Center,
            ) {
                // A Text title gets the built-in single-line style; a Content title draws whatever
                // composable the caller supplied, filling the centred box.
                when (targetTitle) {
                    is LiquidScreenTitle.Text -> {
                        // With one line and ellipsis, a long title is cut off and never wraps,
                        // even when a button narrows the space.
                        Text(
                            text = targetTitle.value,
                            modifier = Modifier.fillMaxWidth(),
                            style = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.SemiBold,
                            ),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    is LiquidScreenTitle.Content -> {
                        targetTitle.content()
                    }
                }
            }
        }

        // AnimatedVisibility is composed only after a left button has been supplied at least once,
        // so an absent button costs nothing.
        if (leftButtonToDraw != null) {
            AnimatedVisibility(
                visible = isLeftButtonShown,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = topInset),
                enter = leftEnter,
                exit = leftExit,
            ) {
                // leftButtonAlpha is applied in its own layer, on top of the fade in
                // AnimatedVisibility.
                Box(
                    modifier = Modifier
                        .graphicsLayer { alpha = leftButtonAlpha }
                ) {
                    // enabled also checks isLeftButtonShown, so a button that is animating out
                    // cannot be clicked. A null onLeftClick makes the click do nothing.
                    ZafiroTopBarButton(
                        onClick = { onLeftClick?.invoke() },
                        enabled = actionsEnabled && isLeftButtonShown,
                        backdrop = backdrop,
                        onButtonBoundsChanged = onLeftButtonBoundsChanged,
                        content = leftButtonToDraw,
                    )
                }
            }
        }

        if (rightButtonToDraw != null) {
            AnimatedVisibility(
                visible = isRightButtonShown,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = topInset),
                enter = rightEnter,
                exit = rightExit,
            ) {
                Box(
                    modifier = Modifier
                        .graphicsLayer { alpha = rightButtonAlpha }
                ) {
                    // The right button follows the same rules as the left: disabled while exiting,
                    // and a null callback is ignored.
                    ZafiroTopBarButton(
                        onClick = { onRightClick?.invoke() },
                        enabled = actionsEnabled && isRightButtonShown,
                        backdrop = backdrop,
                        onButtonBoundsChanged = onRightButtonBoundsChanged,
                        content = rightButtonToDraw,
                    )
                }
            }
        }

        // Declared last, the overlay draws above the title and buttons, centred in the area below
        // the top inset.
        if (overlayContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = topInset),
                contentAlignment = Alignment.Center,
            ) {
                overlayContent()
            }
        }
    }
}
