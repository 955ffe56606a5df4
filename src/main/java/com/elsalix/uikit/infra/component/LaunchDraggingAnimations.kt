/*
 * Starts the two dragging animations as separate coroutines in the receiver scope, so they run at
 * the same time. One passes the fraction and current state to snapFractionToDragging, and the
 * other runs the progress animation with its spring spec. Neither job is returned, so callers
 * cannot cancel the pair through this call.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.animateDragging(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    current: LiquidToggleInteractionState,
    progressAnimation: Animatable<Float, AnimationVector1D>,
    progressAnimationSpec: SpringSpec<Float>,
) {
    launch {
        snapFractionToDragging(animatedFraction, current)
    }
    launch {
        animateProgressToOneAfterDrag(progressAnimation, progressAnimationSpec)
    }
}
