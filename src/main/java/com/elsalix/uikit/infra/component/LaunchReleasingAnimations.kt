/*
 * Starts the release animations as two coroutines in the receiver scope, both using the same
 * spring spec. The fraction springs to the target carried by the Releasing state while progress
 * springs back to zero.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.animateReleasing(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    current: LiquidToggleInteractionState,
    progressAnimationSpec: SpringSpec<Float>,
    progressAnimation: Animatable<Float, AnimationVector1D>,
): Job {
    launch {
        // The cast requires a Releasing state, and any other state throws ClassCastException
        // inside this coroutine.
        animatedFraction.animateTo(
            (current as LiquidToggleInteractionState.Releasing).targetFraction,
            progressAnimationSpec,
        )
    }
    // The returned Job covers only the progress animation, so cancelling or joining it does not
    // affect the fraction animation above.
    return launch { progressAnimation.animateTo(0f, progressAnimationSpec) }
}
