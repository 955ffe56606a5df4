/*
 * Starts two spring animations at once in the receiver scope for the settled state, both sharing
 * one spec. The fraction goes to 1 if checked and to 0 otherwise, while progress falls back to 0.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.animateSettled(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    current: LiquidToggleInteractionState,
    progressAnimationSpec: SpringSpec<Float>,
    progressAnimation: Animatable<Float, AnimationVector1D>,
) {
    launch {
        // current must be Settled, or the cast throws; for example, checked = false sends the
        // fraction to 0f.
        val target = if ((current as LiquidToggleInteractionState.Settled).checked) 1f else 0f
        animatedFraction.animateTo(
            targetValue = target,
            animationSpec = progressAnimationSpec,
        )
    }
    launch {
        progressAnimation.animateTo(
            targetValue = 0f,
            animationSpec = progressAnimationSpec,
        )
    }
}
