/*
 * Wraps AnimatedContent around its own updateTransition so the composable can also report whether
 * a content change is in progress. isActive compares the transition's current state with its
 * target. A LaunchedEffect keyed on isActive passes each flip to the latest callback, which
 * rememberUpdatedState supplies without restarting the effect. The transitionSpec reads direction
 * when a change begins and picks a horizontal slide-and-fade or no animation.
 */
package com.elsalix.uikit.infra

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

/**
 * 随标题方向滑动切换的内容区。
 *
 * Forward slides the new content in from the right and the old out to the left, Back mirrors it,
 * None swaps at once. onTransitionActiveChanged hears true when a change starts and false once it
 * has settled.
 */
@Composable
fun <T> LiquidScreenSwipeContent(
    targetState: T,
    direction: TitleDirection,
    modifier: Modifier = Modifier,
    onTransitionActiveChanged: (Boolean) -> Unit = {},
    content: @Composable AnimatedContentScope.(targetState: T) -> Unit
) {
    val transition = updateTransition(targetState, label = "liquidScreenSwipe")
    // When the target changes from A to B, current is A and target is B, so isActive is true. Once
    // the animation settles, current becomes B and isActive is false. On the first composition the
    // two states are equal, so the callback first hears false.
    val isActive = transition.currentState != transition.targetState
    // Without this, the effect would keep calling the lambda from the composition that launched
    // it, because the effect is keyed only on isActive.
    val currentOnTransitionActiveChanged by rememberUpdatedState(onTransitionActiveChanged)
    LaunchedEffect(isActive) { currentOnTransitionActiveChanged(isActive) }

    transition.AnimatedContent(
        modifier = modifier,
        transitionSpec = {
            val durationMillis = 320
            when (direction) {
                // The offset lambda { it } starts the new content one full width to the right, and
                // { -it } ends the old content one width to the left. Both the slides and the
                // fades run for 320 ms with FastOutSlowInEasing.
                TitleDirection.Forward ->
                    slideInHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { it } +
                        fadeIn(tween(durationMillis, easing = FastOutSlowInEasing)) togetherWith
                        slideOutHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { -it } +
                        fadeOut(tween(durationMillis, easing = FastOutSlowInEasing))

                // This case mirrors Forward: the new content enters from the left and the old
                // content leaves to the right.
                TitleDirection.Back ->
                    slideInHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { -it } +
                        fadeIn(tween(durationMillis, easing = FastOutSlowInEasing)) togetherWith
                        slideOutHorizontally(tween(durationMillis, easing = FastOutSlowInEasing)) { it } +
                        fadeOut(tween(durationMillis, easing = FastOutSlowInEasing))

                // Neither side gets an enter or exit animation, so the new content replaces the
                // old without a slide or fade.
                TitleDirection.None ->
                    ContentTransform(EnterTransition.None, ExitTransition.None)
            }
        },
    ) { state ->
        content(state)
    }
}
