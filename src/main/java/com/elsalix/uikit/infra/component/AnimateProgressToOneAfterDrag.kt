package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec

internal class AnimateProgressToOneAfterDrag(
    private val progressAnimation: Animatable<Float, AnimationVector1D>,
    private val progressAnimationSpec: SpringSpec<Float>,
) {
    suspend operator fun invoke() {
        // Suspends until progress reaches 1; a later animateTo or snapTo on progressAnimation
        // cancels it.
        progressAnimation.animateTo(
            targetValue = 1f,
            animationSpec = progressAnimationSpec,
        )
    }
}
