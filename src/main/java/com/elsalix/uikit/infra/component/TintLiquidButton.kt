package com.elsalix.uikit.infra.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.kyant.backdrop.drawBackdrop
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.infra.LiquidGlassPresets
import com.elsalix.uikit.infra.interaction.InteractiveHighlight
import com.elsalix.uikit.infra.interaction.applyLiquidInteractiveTransform
import com.elsalix.uikit.infra.interaction.liquidButtonInteractiveStyle

/**
 * Glass capsule button, tinted with [darkTintColor] in dark mode and
 * [lightContainerColor] otherwise. Presses stretch and light the glass; while [isLoading] a
 * spinner stands in for the text.
 */
@Composable
fun TintLiquidButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    darkTintColor: Color = MaterialTheme.colorScheme.primaryContainer,
    lightContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    buttonHeight: Dp = 56.dp,
    isLoading: Boolean = false,
) {
    // The screen's backdrop records the content this button stands in, so the glass samples none.
    val backdrop = remember { emptyBackdrop() }
    val scope = rememberCoroutineScope()
    val interactiveHighlight = remember(scope) { InteractiveHighlight(scope) }
    val isDark = LocalAppDarkTheme.current
    val shape = RoundedCornerShape(50)
    val tint = if (isDark) darkTintColor else lightContainerColor
    // Disabled buttons keep their shape but fade their tint and text.
    val surfaceColor = if (enabled) tint else tint.copy(alpha = tint.alpha * 0.38f)
    val textColor = if (enabled) contentColor else contentColor.copy(alpha = 0.38f)

    Box(
        modifier = modifier
            .height(buttonHeight)
            .drawBackdrop(
                backdrop = backdrop,
                shape = { shape },
                effects = { LiquidGlassPresets.button.applyEffects(this, isDark) },
                highlight = { LiquidGlassPresets.button.highlight(isDark) },
                shadow = { LiquidGlassPresets.button.shadow(isDark) },
                layerBlock = {
                    applyLiquidInteractiveTransform(
                        liquidButtonInteractiveStyle,
                        interactiveHighlight.pressProgress,
                        interactiveHighlight.offset,
                        size,
                    )
                },
                onDrawSurface = { drawRect(surfaceColor) },
            )
            .clip(shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .then(if (enabled) interactiveHighlight.gestureModifier else Modifier)
            .then(
                if (liquidButtonInteractiveStyle.highlightEnabled) {
                    interactiveHighlight.modifier
                } else {
                    Modifier
                }
            )
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = textColor,
                strokeWidth = 2.dp,
            )
        } else {
            Text(text = text, color = textColor, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * The glass button tinted with one Material colour in both light and dark mode.
 */
@Composable
fun MaterialTintLiquidButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
) {
    TintLiquidButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        darkTintColor = containerColor,
        lightContainerColor = containerColor,
        contentColor = contentColor,
    )
}
