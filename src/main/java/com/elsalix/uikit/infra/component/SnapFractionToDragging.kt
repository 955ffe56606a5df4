/*
 * Jumps the fraction straight to the Dragging state's fraction with no animation, cancelling any
 * animation running on it; the cast throws unless current is Dragging.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapFractionToDragging(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    current: LiquidToggleInteractionState,
) {
    animatedFraction.snapTo((current as LiquidToggleInteractionState.Dragging).fraction)
}
