/*
 * Suspends while progressAnimation springs to 1 with the given spec, and returns only once it
 * settles or is cancelled.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal suspend fun animateProgressToOneAfterDrag(
    progressAnimation: Animatable<Float, AnimationVector1D>,
    progressAnimationSpec: SpringSpec<Float>,
) {
    // Any later animateTo or snapTo on this same Animatable cancels this call.
    progressAnimation.animateTo(
        targetValue = 1f,
        animationSpec = progressAnimationSpec,
    )
}
