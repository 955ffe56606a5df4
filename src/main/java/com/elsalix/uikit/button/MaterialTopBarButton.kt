/*
 * Wraps caller content in a 48dp circular clickable target with a ripple tinted in the theme's
 * onSurface color. A press squish animation is added only when the theme style is
 * Material3Expressive and the button is enabled. A single interaction source feeds both the
 * clickable and the squish, so one press drives both. An optional callback receives the button's
 * root-relative bounds on each global positioning.
 */
package com.elsalix.uikit.button

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.motion.springSquish

/**
 * Lightweight material button for top bar actions. Provides a 48dp touch target,
 * circular ripple and spring squish in M3E mode.
 */
@Composable
fun MaterialTopBarButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onButtonBoundsChanged: ((Rect) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val themeStyle = LocalThemeStyle.current
    // Remembered so the same source survives recomposition; the squish modifier only reacts to
    // presses emitted by the clickable that shares it.
    val interactionSource = remember { MutableInteractionSource() }
    val touchSize: Dp = 48.dp

    val isExpressive = themeStyle == ThemeStyle.Material3Expressive

    // Non-expressive themes and disabled buttons get an empty Modifier, so they never scale on
    // press.
    val gestureModifier = if (isExpressive && enabled) {
        Modifier.springSquish(
            interactionSource = interactionSource,
            pressedScale = 0.92f,
        )
    } else Modifier

    // on-surface color used for both the ripple and the content
    val contentColor = MaterialTheme.colorScheme.onSurface

    // The 12dp padding comes first, so the footprint is 72dp (12 + 48 + 12). The bounds callback
    // sits inside that padding, so its Rect leaves out the margin. Clipping before clickable keeps
    // the bounded ripple circular.
    Box(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 12.dp)
            .then(if (onButtonBoundsChanged != null) {
                Modifier.onGloballyPositioned { coords ->
                    onButtonBoundsChanged(coords.boundsInRoot())
                }
            } else {
                Modifier
            })
            .then(gestureModifier)
            .requiredSize(touchSize)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true, color = contentColor),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Content that reads LocalContentColor gets the same onSurface tint as the ripple.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
    }
}
