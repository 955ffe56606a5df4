/*
 * Draws a round action bar button as a liquid-glass surface over a backdrop, with a press
 * animation, haptic feedback and optional reporting of its bounds. The effects, highlight and
 * shadow come from LiquidGlassPresets.button and follow the local dark-theme flag. One
 * InteractiveHighlight supplies press progress and offset to three consumers: the gesture
 * modifier, the graphics-layer transform and the inner shadow drawn in onDrawSurface. The
 * clickable is always enabled, and the enabled flag is checked inside its handler.
 */
package com.elsalix.uikit.infra

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.CompositingStrategy
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.infra.interaction.InteractiveHighlight
import com.elsalix.uikit.infra.interaction.actionBarButtonInteractiveStyle
import com.elsalix.uikit.infra.interaction.applyLiquidInteractiveTransform
import kotlinx.coroutines.launch

/**
 * 操作栏的圆形按钮
 */
@Composable
fun ActionBarButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
    backdrop: Backdrop = emptyBackdrop(),
    onButtonBoundsChanged: ((Rect) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val haptic = LocalHapticFeedback.current
    val animationScope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    val buttonShape = RoundedCornerShape(56.dp)
    val style = actionBarButtonInteractiveStyle
    // Keyed on animationScope, so the same highlight instance lives across recompositions. The
    // layerBlock and onDrawSurface lambdas below are keyed on this instance too.
    val interactiveHighlight = remember(animationScope) {
        InteractiveHighlight(scope = animationScope)
    }
    // Offscreen compositing makes the BlendMode.Clear recorded below erase pixels only inside this
    // layer, not the content already drawn beneath the button.
    val innerShadowLayer = rememberGraphicsLayer().apply {
        compositingStrategy = CompositingStrategy.Offscreen
    }
    val density = LocalDensity.current
    val isLocalDark = LocalAppDarkTheme.current
    val materialColorScheme = MaterialTheme.colorScheme
    val baseSurfaceColor = LiquidGlassPresets.button.surfaceColor(
        isLocalDark,
        materialColorScheme
    )
    // The padding sits outside a required 48.sp square, so the button grows with font scale. At
    // font scale 1 the button is 48dp and its footprint is 72dp.
    val outerModifier = modifier
        .padding(horizontal = 12.dp, vertical = 12.dp)
        .requiredSize(with(density) { 48.sp.toDp() })
        .then(
            if (onButtonBoundsChanged != null) {
                // Reports the bounds in root coordinates on each global positioning pass. The
                // modifier is attached only when a callback is given.
                Modifier.onGloballyPositioned {
                    onButtonBoundsChanged(it.boundsInRoot())
                }
            } else {
                Modifier
            }
        )
    // Remembered so drawBackdrop gets the same shape lambda on every recomposition.
    val backdropShape = remember(buttonShape) { { buttonShape } }
    // The effect, highlight and shadow lambdas are rebuilt only when the dark-theme flag changes.
    val effectProvider = remember(isLocalDark) {
        { buttonEffectScope: BackdropEffectScope ->
            LiquidGlassPresets.button.applyEffects(
                effectScope = buttonEffectScope,
                isDark = isLocalDark
            )
        }
    }
    val highlightProvider = remember(isLocalDark) {
        { LiquidGlassPresets.button.highlight(isLocalDark) }
    }
    val shadowProvider = remember(isLocalDark) {
        { LiquidGlassPresets.button.shadow(isLocalDark) }
    }
    // Press progress and offset are read each time the layer block runs, not at composition, so
    // the transform follows the latest values.
    val layerBlock = remember(interactiveHighlight) {
        { layerScope: GraphicsLayerScope ->
            layerScope.applyLiquidInteractiveTransform(
                style,
                interactiveHighlight.pressProgress,
                interactiveHighlight.offset,
                layerScope.size
            )
        }
    }
    val onDrawSurface = remember(
        interactiveHighlight,
        buttonShape,
        innerShadowLayer,
        materialColorScheme,
        baseSurfaceColor
    ) {
        { drawScope: DrawScope ->
            val progress = interactiveHighlight.pressProgress.coerceIn(0f, 1f)
            // The inner shadow is skipped at rest. Progress is clamped to 0..1 because it also
            // becomes the layer alpha.
            if (progress > 0f) {
                val shapeOutline = buttonShape.createOutline(
                    size = drawScope.size,
                    layoutDirection = drawScope.layoutDirection,
                    density = drawScope
                )
                // The shadow fills the shape with 20% black and then clears a copy moved down 4dp.
                // This leaves a band along the top edge, which is then blurred by 4dp.
                val innerShadowOffsetY = with(drawScope) { 4.dp.toPx() }
                val innerShadowRadius = with(drawScope) { 4.dp.toPx() }
                innerShadowLayer.alpha = progress
                // Decal edge treatment samples transparency outside the layer, so the blur fades
                // out instead of smearing the edge pixels.
                innerShadowLayer.renderEffect = BlurEffect(
                    radiusX = innerShadowRadius,
                    radiusY = innerShadowRadius,
                    edgeTreatment = TileMode.Decal
                )
                with(drawScope) {
                    innerShadowLayer.record {
                        drawOutline(shapeOutline, color = Color.Black.copy(alpha = 0.20f))
                        // The translate is undone in finally, so the recording's transform is
                        // restored even if the clear draw throws.
                        drawContext.transform.translate(0f, innerShadowOffsetY)
                        try {
                            drawOutline(
                                shapeOutline,
                                color = Color.Transparent,
                                blendMode = BlendMode.Clear
                            )
                        } finally {
                            drawContext.transform.translate(0f, -innerShadowOffsetY)
                        }
                    }
                }
                // Drawn at alpha equal to progress, so a half press (0.5) shows the shadow at half
                // strength.
                drawScope.drawLayer(innerShadowLayer)
            }
            val tintAlpha = 0.28f
            // A primaryContainer hue tint at 0.28 alpha is drawn after the shadow. The preset base
            // surface color is then drawn over the whole rect.
            drawScope.drawRect(
                color = materialColorScheme.primaryContainer.copy(alpha = tintAlpha),
                blendMode = BlendMode.Hue
            )
            drawScope.drawRect(
                baseSurfaceColor,
            )
        }
    }

    Box(
        modifier = outerModifier
            .drawBackdrop(
                backdrop = backdrop,
                shape = backdropShape,
                effects = effectProvider,
                highlight = highlightProvider,
                shadow = shadowProvider,
                layerBlock = layerBlock,
                onDrawSurface = onDrawSurface
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                role = Role.Button
            ) {
                // The clickable is always active, so a disabled button still receives taps, but it
                // fires no haptic and no onClick. The haptic runs in a launched coroutine, and
                // onClick is called right after the launch.
                if (enabled) {
                    animationScope.launch {
                        haptic.performHapticFeedback(HapticFeedbackType.ContextClick)
                    }
                    onClick()
                }
            }
            .then(interactiveHighlight.gestureModifier)
            .then(if (style.highlightEnabled) interactiveHighlight.modifier else Modifier),
        contentAlignment = Alignment.Center
    ) {
        // The content is centred inside the glass circle.
        content()
    }
}
