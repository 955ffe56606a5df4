package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.Shadow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

// The thumb's centre travels between these insets, the same ones ZafiroSlider draws its ticks at.
private val SliderEdgePadding = 10.dp
private val SliderThumbWidth = 40.dp
private val SliderThumbHeight = 24.dp

/**
 * 液态玻璃滑块
 *
 * The track is refracted through a glass thumb that swells while held. A tap sets the value where
 * it lands; a horizontal drag follows the finger (vertical moves are left to an enclosing scroll).
 * Each change goes to [onValueChange] as the raw value, so the caller snaps it to [steps];
 * [onValueChangeFinished] follows when the finger lifts. The thumb springs to each new [value],
 * settling within [visibilityThreshold].
 */
@Composable
fun LiquidSlider(
    value: () -> Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    visibilityThreshold: Float = (valueRange.endInclusive - valueRange.start) / 1000f,
    onValueChangeFinished: (() -> Unit)? = null,
) {
    val colorScheme = MaterialTheme.colorScheme
    val activeColor = if (enabled) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.38f)
    val inactiveColor = if (enabled) colorScheme.surfaceVariant else colorScheme.onSurface.copy(alpha = 0.12f)
    val thumbFallbackColor = colorScheme.surface
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentOnValueChangeFinished by rememberUpdatedState(onValueChangeFinished)

    val trackBackdrop = rememberLayerBackdrop()
    val scope = rememberCoroutineScope()
    val pressProgress = remember { Animatable(0f) }
    val animatedValue = remember { Animatable(value(), visibilityThreshold) }
    LaunchedEffect(animatedValue) {
        snapshotFlow { currentValue() }.collectLatest { target ->
            animatedValue.animateTo(
                target,
                spring(dampingRatio = 0.8f, stiffness = 800f, visibilityThreshold = visibilityThreshold)
            )
        }
    }
    val span = valueRange.endInclusive - valueRange.start
    val fraction = {
        if (span > 0f) ((animatedValue.value - valueRange.start) / span).coerceIn(0f, 1f) else 0f
    }
    val semanticsValue = value().coerceIn(valueRange)
    val sliderWidthPx = remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .height(36.dp)
            .onSizeChanged { sliderWidthPx.floatValue = it.width.toFloat() }
            .semantics {
                progressBarRangeInfo = ProgressBarRangeInfo(semanticsValue, valueRange, steps)
                if (!enabled) disabled()
                if (enabled) {
                    setProgress { target ->
                        currentOnValueChange(target.coerceIn(valueRange))
                        currentOnValueChangeFinished?.invoke()
                        true
                    }
                }
            }
            .then(if (enabled) {
                Modifier.pointerInput(valueRange) {
                    val edgePx = SliderEdgePadding.toPx()
                    val valueAt = { x: Float ->
                        val travel = (size.width - edgePx * 2).coerceAtLeast(1f)
                        valueRange.start + ((x - edgePx) / travel).coerceIn(0f, 1f) * span
                    }
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        scope.launch { pressProgress.animateTo(1f, spring(0.5f, 300f)) }
                        val slopChange = awaitHorizontalTouchSlopOrCancellation(down.id) { change, _ ->
                            change.consume()
                        }
                        if (slopChange != null) {
                            currentOnValueChange(valueAt(slopChange.position.x))
                            horizontalDrag(slopChange.id) { change ->
                                currentOnValueChange(valueAt(change.position.x))
                                change.consume()
                            }
                            currentOnValueChangeFinished?.invoke()
                        } else if (currentEvent.changes.none { it.pressed || it.isConsumed }) {
                            // Lifted before the slop and taken by no one else: a tap.
                            currentOnValueChange(valueAt(down.position.x))
                            currentOnValueChangeFinished?.invoke()
                        }
                        scope.launch { pressProgress.animateTo(0f, spring(0.5f, 300f)) }
                    }
                }
            } else Modifier),
        contentAlignment = Alignment.CenterStart
    ) {
        // 轨道：已走过的部分用主色填充，由滑块折射显示
        Box(
            Modifier
                .padding(horizontal = SliderEdgePadding)
                .fillMaxWidth()
                .height(6.dp)
                .layerBackdrop(trackBackdrop)
                .clip(RoundedCornerShape(3.dp))
                .drawBehind {
                    drawRect(inactiveColor)
                    drawRect(activeColor, size = Size(size.width * fraction(), size.height))
                }
        )

        // 滑块 (液态玻璃)
        Box(
            Modifier
                .graphicsLayer {
                    val edgePx = SliderEdgePadding.toPx()
                    val travel = (sliderWidthPx.floatValue - edgePx * 2).coerceAtLeast(0f)
                    translationX = edgePx + fraction() * travel - SliderThumbWidth.toPx() / 2f
                }
                .drawBackdrop(
                    backdrop = trackBackdrop,
                    shape = { RoundedCornerShape(SliderThumbHeight / 2) },
                    effects = {
                        lens(6.dp.toPx(), size.height / 2f, true, true)
                    },
                    highlight = { Highlight.Ambient.copy(alpha = pressProgress.value) },
                    shadow = { Shadow(4.dp, color = Color.Black.copy(alpha = 0.05f)) },
                    layerBlock = {
                        val scale = lerp(1f, 1.5f, pressProgress.value)
                        scaleX = scale
                        scaleY = scale
                    },
                    onDrawBackdrop = { drawScope ->
                        drawRect(thumbFallbackColor)
                        scale(0.7f) {
                            drawScope()
                        }
                    },
                    onDrawSurface = {
                        drawRect(Color.White.copy(alpha = 1f - pressProgress.value.coerceIn(0f, 1f)))
                    }
                )
                .size(SliderThumbWidth, SliderThumbHeight)
        )
    }
}
