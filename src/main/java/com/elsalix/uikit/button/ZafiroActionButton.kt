/*
 * Draws a circular action button whose look depends on the theme style read from a composition
 * local. The liquid-glass branch hands every argument to ActionBarButton and substitutes an empty
 * backdrop when none is given. The other branch builds a 48dp circle from one modifier chain,
 * where a single interaction source drives both the press animation and the ripple.
 */
package com.elsalix.uikit.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.ActionBarButton
import com.elsalix.uikit.motion.springSquish

/**
 * 可点击的按钮：
 * - LiquidGlass 模式下完全复用 ActionBarButton（保持 liquid glass 视觉/交互不变）
 * - Material3 / M3Expressive 模式下用 Box + ripple/indication 实现
 * - Expressive 模式额外叠加 springSquish 按压回弹
 */
@Composable
fun ZafiroActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backdrop: Backdrop? = null,
    onButtonBoundsChanged: ((Rect) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val themeStyle = LocalThemeStyle.current

    if (themeStyle == ThemeStyle.LiquidGlass) {
        ActionBarButton(
            modifier = modifier,
            onClick = onClick,
            enabled = enabled,
            backdrop = backdrop ?: emptyBackdrop(),
            onButtonBoundsChanged = onButtonBoundsChanged,
            content = content,
        )
    } else {
        // remember keeps one source across recompositions, and the same instance goes to
        // springSquish and clickable, so the squish and the ripple react to the same presses.
        val interactionSource = remember { MutableInteractionSource() }
        val buttonSize = 48.dp
        val buttonBgColor = MaterialTheme.colorScheme.surfaceContainerHighest

        // Only the Expressive style with the button enabled gets the 0.92f squish. Plain
        // Material3, or a disabled button, gets an empty Modifier and no press scaling.
        val motionModifier = if (themeStyle == ThemeStyle.Material3Expressive && enabled) {
            Modifier.springSquish(interactionSource, 0.92f)
        } else {
            Modifier
        }

        // Padding comes before the size, so the 12dp margin sits outside the circle: the layout
        // takes 72dp (48 + 2 × 12) while the tappable circle stays 48dp. The bounds callback
        // follows the padding, so the reported rect leaves out that margin.
        val buttonModifier = modifier
            .padding(12.dp, 12.dp)
            .then(
                if (onButtonBoundsChanged != null) {
                    Modifier.onGloballyPositioned { coordinates ->
                        onButtonBoundsChanged(coordinates.boundsInRoot())
                    }
                } else {
                    Modifier
                }
            )
            .then(motionModifier)
            .requiredSize(buttonSize)
            .clip(CircleShape)
            .background(buttonBgColor, CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )

        Box(
            modifier = buttonModifier,
            contentAlignment = Alignment.Center
        ) {
            content()
        }
    }
}
