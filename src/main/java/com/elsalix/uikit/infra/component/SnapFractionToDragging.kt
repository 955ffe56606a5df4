package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class SnapFractionToDragging(
    private val animatedFraction: Animatable<Float, AnimationVector1D>,
    private val current: LiquidToggleInteractionState,
) {
    suspend operator fun invoke() {
        // Snapping skips animation and stops any running fraction animation; the cast throws
        // unless current is Dragging.
        animatedFraction.snapTo((current as LiquidToggleInteractionState.Dragging).fraction)
    }
}
