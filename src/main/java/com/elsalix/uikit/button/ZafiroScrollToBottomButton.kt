/*
 * Renders a round scroll-to-bottom button whose look follows the current theme style. The public
 * entry reads the style from a composition local and hands its arguments to either a liquid-glass
 * implementation or a Material one; only the liquid path uses the backdrop. The liquid path draws
 * a blurred-glass circle over a backdrop and fades the button in and out with the visible flag. It
 * deforms the layer from the press state of an InteractiveHighlight.
 */
package com.elsalix.uikit.button

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.kyant.backdrop.drawBackdrop
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.LiquidGlassPresets
import com.elsalix.uikit.infra.LocalScreenBackdrop
import com.elsalix.uikit.infra.interaction.InteractiveHighlight
import com.elsalix.uikit.infra.interaction.applyLiquidInteractiveTransform
import com.elsalix.uikit.infra.interaction.liquidButtonInteractiveStyle

@Composable
fun ZafiroScrollToBottomButton(
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    bottomClearance: Dp = 0.dp,
    backdrop: Backdrop? = LocalScreenBackdrop.current,
    icon: (@Composable () -> Unit)? = null,
) {
    // Only the LiquidGlass branch receives the backdrop argument; both Material styles share one
    // implementation that never sees it.
    val themeStyle = LocalThemeStyle.current
    when (themeStyle) {
        ThemeStyle.LiquidGlass -> LiquidScrollToBottomButtonCore(
            visible = visible,
            onClick = onClick,
            modifier = modifier,
            bottomClearance = bottomClearance,
            backdrop = backdrop,
            icon = icon,
        )

        ThemeStyle.Material3,
        ThemeStyle.Material3Expressive -> MaterialScrollToBottomButton(
            visible = visible,
            onClick = onClick,
            modifier = modifier,
            bottomClearance = bottomClearance,
            icon = icon,
        )
    }
}

@Composable
private fun LiquidScrollToBottomButtonCore(
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    bottomClearance: Dp = 0.dp,
    backdrop: Backdrop? = LocalScreenBackdrop.current,
    icon: (@Composable () -> Unit)? = null,
) {
    // Used when neither the argument nor the screen provides a backdrop
    val fallbackBackdrop = remember { emptyBackdrop() }
    // The explicit argument wins, then the screen's local backdrop, then an empty one. For
    // example, a caller passing null on a screen with no local backdrop gets fallbackBackdrop, so
    // drawBackdrop always has a non-null source.
    val resolvedBackdrop = backdrop
        ?: LocalScreenBackdrop.current
        ?: fallbackBackdrop
    val scrollToBottomScope = rememberCoroutineScope()
    // Keyed on the coroutine scope, so the highlight and its animation state survive recomposition
    // and are rebuilt only if the scope changes.
    val scrollToBottomInteractiveHighlight = remember(scrollToBottomScope) {
        InteractiveHighlight(scrollToBottomScope)
    }
    val isDarkTheme = LocalAppDarkTheme.current
    val scrollToBottomShape = CircleShape
    // Resolved during composition and captured by onDrawSurface, so the drawn tint follows theme
    // changes through recomposition.
    val scrollToBottomSurfaceColor = LiquidGlassPresets.scrollToBottom.surfaceColor(
        isDarkTheme,
        MaterialTheme.colorScheme,
    )
    // The fade-in lasts 160 ms and the fade-out is shorter at 100 ms; bottomClearance is applied
    // as padding on this wrapper, outside the animated content.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.padding(bottom = bottomClearance),
        enter = fadeIn(animationSpec = tween(160)),
        exit = fadeOut(animationSpec = tween(100)),
    ) {
        // layerBlock reads pressProgress and offset from the highlight, so pressing and dragging
        // reshape the 40 dp glass layer. The clickable passes indication = null, so no ripple is
        // drawn and press feedback comes from that transform.
        Box(
            modifier = Modifier
                .size(40.dp)
                .drawBackdrop(
                    backdrop = resolvedBackdrop,
                    shape = { scrollToBottomShape },
                    effects = { LiquidGlassPresets.scrollToBottom.applyEffects(this, isDarkTheme) },
                    highlight = { LiquidGlassPresets.scrollToBottom.highlight(isDarkTheme) },
                    shadow = { LiquidGlassPresets.scrollToBottom.shadow(isDarkTheme) },
                    layerBlock = {
                        applyLiquidInteractiveTransform(
                            liquidButtonInteractiveStyle,
                            scrollToBottomInteractiveHighlight.pressProgress,
                            scrollToBottomInteractiveHighlight.offset,
                            size,
                        )
                    },
                    onDrawSurface = {
                        drawRect(scrollToBottomSurfaceColor)
                    },
                )
                .clip(scrollToBottomShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    role = Role.Button,
                    onClick = onClick,
                )
                .then(scrollToBottomInteractiveHighlight.gestureModifier)
                .then(
                    if (liquidButtonInteractiveStyle.highlightEnabled) {
                        // The gesture modifier above is attached in every case so press state
                        // keeps updating; only the extra highlight overlay depends on the style
                        // flag.
                        scrollToBottomInteractiveHighlight.modifier
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A supplied icon fully replaces the default arrow, with no size or tint applied to
            // it; the default is an 18 dp arrow tinted onSurface.
            if (icon != null) {
                icon()
            } else {
                Icon(
                    imageVector = Icons.Rounded.ArrowDownward,
                    contentDescription = "Scroll To Bottom Icon",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
