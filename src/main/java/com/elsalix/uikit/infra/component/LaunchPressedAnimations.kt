/*
 * Starts two spring animations at once in the receiver scope for the pressed state, both using the
 * same spec. The fraction moves to the Pressed state's fraction while progress rises to 1. The
 * function returns without waiting for either animation.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.animatePressed(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    current: LiquidToggleInteractionState,
    progressAnimationSpec: SpringSpec<Float>,
    progressAnimation: Animatable<Float, AnimationVector1D>,
) {
    launch {
        // current must be Pressed, or the cast throws ClassCastException inside this coroutine.
        animatedFraction.animateTo(
            targetValue = (current as LiquidToggleInteractionState.Pressed).fraction,
            animationSpec = progressAnimationSpec,
        )
    }
    launch {
        progressAnimation.animateTo(
            targetValue = 1f,
            animationSpec = progressAnimationSpec,
        )
    }
}
