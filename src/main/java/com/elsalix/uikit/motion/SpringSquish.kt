/*
 * Gives a pressable element a squash-and-spring feel. The pressed state collected from the
 * interaction source picks the target scale, a medium-bouncy spring animates toward it, and the
 * animated value is applied in a graphics layer. Releasing mid-press just retargets the same
 * animation to 1.
 */
package com.elsalix.uikit.motion

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Scales the element toward [pressedScale] with a bouncy spring while [interactionSource] is
 * pressed, and springs back to full size on release.
 */
fun Modifier.springSquish(
    interactionSource: InteractionSource,
    pressedScale: Float,
): Modifier = composed {
    val pressed by interactionSource.collectIsPressedAsState()
    // While pressed the target is pressedScale, for example 0.95, and otherwise 1. The spring
    // overshoots a little before it settles.
    val scale by animateFloatAsState(
        targetValue = if (pressed) pressedScale else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "springSquish"
    )
    // The scale changes only how the element is drawn, not its layout size, so neighbouring
    // elements never move while it squishes.
    graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}
