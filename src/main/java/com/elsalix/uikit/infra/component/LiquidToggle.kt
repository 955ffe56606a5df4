/*
 * Draws a Material-colored switch whose thumb is a glass lens over the track, and drives it
 * through a separate state machine. Touches on the thumb go through awaitToggleGesture into
 * LiquidToggleStateMachine. Every transition the machine returns passes through applyTransition,
 * which stores the interaction state, plays haptics and reports a committed value. A
 * LaunchedEffect keyed on that interaction state runs the matching animation on progress (thumb
 * position) and pressProgress (press look), and a finished release reports back to the machine.
 * Outside changes of checked reach the same machine through a second effect.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.CompositingStrategy
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn
import androidx.compose.ui.util.lerp

import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberCombinedBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.Shadow

import kotlinx.coroutines.coroutineScope

/**
 * 带液态玻璃效果的开关
 * 
 * 包含拖拽、弹性动画、模糊及镜头折射等高级 Shader 效果
 *
 * @param checked 是否开启
 * @param onCheckedChange 状态改变回调
 * @param modifier 外部 Modifier
 * @param enabled 是否可用
 */
@Composable
fun LiquidToggle(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val haptics = LocalHapticFeedback.current

    val colorScheme = MaterialTheme.colorScheme
    // Gesture and effect coroutines outlive recompositions, so they read checked and the callback
    // through these holders to see the latest values rather than the ones captured when they
    // started.
    val currentChecked by rememberUpdatedState(checked)
    val currentOnCheckedChange by rememberUpdatedState(onCheckedChange)
    // When disabled, both track states use the same faded onSurface color, so a disabled switch
    // shows no on/off color difference.
    val trackColor = if (enabled) colorScheme.primary else colorScheme.onSurface.copy(alpha = 0.12f)
    val uncheckedTrackColor = if (enabled) colorScheme.surfaceVariant else colorScheme.onSurface.copy(alpha = 0.12f)
    val thumbFallbackColor = colorScheme.surface

    // With these sizes and the 2dp padding on each side of the thumb, the thumb box is 43dp wide
    // and can travel 21dp along the 64dp track.
    val trackWidth = 64.dp
    val trackHeight = 28.dp
    val thumbHeight = 24.dp
    val thumbWidth = 39.dp

    val backdrop = rememberLayerBackdrop()
    // The track records itself into switchBackdrop, and the thumb's lens reads it through the
    // combined backdrop.
    val switchBackdrop = rememberLayerBackdrop()

    // 进度值 0.0 表示关，1.0 表示开
    val progress = remember { Animatable(if (checked) 1f else 0f) }
    // Track width in pixels, written by onSizeChanged; it stays 0 until the track is first
    // measured.
    val trackWidthPx = remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // A damping ratio of 0.5 lets the spring overshoot, so progress can briefly pass 1 or drop
    // below 0 and the thumb moves past its end stops, e.g. progress 1.05 over a 42px range gives
    // 44.1px.
    val progressAnimationSpec = spring(
        dampingRatio = 0.5f,
        stiffness = 300f,
        visibilityThreshold = 0.001f
    )
    // Press amount, 0 at rest and 1 fully pressed; it scales the thumb from 1 to 1.5 (0.5 gives
    // 1.25), sets the highlight and inner-shadow alpha and fades out the white surface.
    val pressProgress = remember { Animatable(0f) }
    // Created once from the first checked value; later values arrive through
    // onExternalCheckedChange instead of recreating the machine.
    val stateMachine = remember { LiquidToggleStateMachine(initialChecked = checked) }
    // Writing this restarts the animation effect below and can change the track color.
    val interactionState = remember {
        mutableStateOf<LiquidToggleInteractionState>(
            LiquidToggleInteractionState.Settled(checked)
        )
    }

    // Offscreen compositing makes the BlendMode.Clear pass in the inner shadow erase pixels only
    // inside this layer, not the thumb content already drawn beneath it.
    val innerShadowLayer = rememberGraphicsLayer().apply {
        compositingStrategy = CompositingStrategy.Offscreen
    }
    // The track color follows the value liquidToggleVisualChecked derives from checked and the
    // interaction state, not checked alone, and animateColorAsState eases between the two colors.
    val visualChecked = liquidToggleVisualChecked(checked, interactionState.value)
    val trackColorSelection = if (visualChecked) trackColor else uncheckedTrackColor
    val animatedTrackColor by animateColorAsState(trackColorSelection, label = "trackColor")


    // This also runs on first composition with the initial value, and each later outside change of
    // checked asks the state machine for a new interaction state, which the effect below then
    // animates.
    LaunchedEffect(checked) {
        interactionState.value = stateMachine.onExternalCheckedChange(checked).state
    }

    // Each new interaction state cancels the running animation and starts the one for the new
    // state. Only the current state's animation ever drives progress and pressProgress.
    LaunchedEffect(interactionState.value) {
        // coroutineScope returns only once every child coroutine launched inside it has finished,
        // so each branch lasts as long as all of its animation work.
        when (val state = interactionState.value) {
            is LiquidToggleInteractionState.Settled -> coroutineScope {
                animateSettled(progress, state, progressAnimationSpec, pressProgress)
            }

            is LiquidToggleInteractionState.Pressed -> coroutineScope {
                animatePressed(progress, state, progressAnimationSpec, pressProgress)
            }

            is LiquidToggleInteractionState.Dragging -> coroutineScope {
                animateDragging(progress, state, pressProgress, progressAnimationSpec)
            }

            is LiquidToggleInteractionState.Releasing -> {
                coroutineScope {
                    animateReleasing(progress, state, progressAnimationSpec, pressProgress)
                }
                // 释放动画结束且状态未被改变时，通知状态机
                if (interactionState.value == state) {
                    applyTransition(
                        haptics = haptics,
                        interactionState = interactionState,
                        currentChecked = { currentChecked },
                        currentOnCheckedChange = { currentOnCheckedChange },
                        transition = stateMachine.onReleaseAnimationFinished()
                    )
                }
            }
        }
    }

    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                role = Role.Switch
                toggleableState = ToggleableState(checked)
                if (!enabled) disabled()
                if (enabled && onCheckedChange != null) {
                    onClick {
                        onCheckedChange(!checked)
                        true
                    }
                }
            }
            .width(trackWidth)
            .height(trackHeight),
        contentAlignment = Alignment.CenterStart
    ) {
        // 开关底栏（轨道）
        // 由下方的滑块透过毛玻璃折射显示
        Box(
            Modifier
                .layerBackdrop(switchBackdrop)
                .clip(RoundedCornerShape(trackHeight / 2))
                .background(animatedTrackColor)
                .width(trackWidth)
                .height(trackHeight)
                .onSizeChanged { trackWidthPx.floatValue = it.width.toFloat() }
        )

        // 开关滑块 (液态玻璃)
        Box(
            modifier = Modifier
                .padding(horizontal = 2.dp) // 留出空隙
                .graphicsLayer {
                    // Translation is read at draw time from progress, so animating progress moves
                    // the thumb without recomposing.
                    val p = progress.value
                    // 计算滑块平移量：总宽 - (thumb宽 + 两侧间距)
                    val maxTranslationPx = trackWidthPx.floatValue - with(density) { thumbWidth.toPx() + 4.dp.toPx() }
                    // At density 2, trackWidthPx 128 minus (39dp + 4dp) = 86px leaves 42px of
                    // travel, so progress 0.5 shifts the thumb 21px.
                    translationX = p * maxTranslationPx
                }
                .then(if (enabled && onCheckedChange != null) {
                    // Pointer input exists only on the thumb, and only when the switch is enabled
                    // and has a callback; taps on the bare track are not handled.
                    Modifier.pointerInput(enabled) {
                        // awaitEachGesture starts awaitToggleGesture again for each new press once
                        // the previous one has ended.
                        awaitEachGesture {
                            awaitToggleGesture(
                                trackWidthPx = trackWidthPx,
                                density = density,
                                stateMachine = stateMachine,
                                progress = progress,
                                thumbWidth = thumbWidth,
                                haptics = haptics,
                                interactionState = interactionState,
                                currentChecked = { currentChecked },
                                currentOnCheckedChange = { currentOnCheckedChange }
                            )
                        }
                    }
                } else Modifier)
                .drawBackdrop(
                    backdrop = rememberCombinedBackdrop(backdrop, switchBackdrop),
                    shape = { RoundedCornerShape(thumbHeight / 2) },
                    effects = {
                        lens(6.dp.toPx(), size.height / 2f, true, true)
                    },
                    highlight = { Highlight.Ambient.copy(alpha = pressProgress.value) },
                    shadow = { Shadow(4.dp, color = Color.Black.copy(alpha = 0.05f)) },
                    layerBlock = {
                        val p = pressProgress.value
                        val scale = lerp(1f, 1.5f, p)
                        scaleX = scale
                        scaleY = scale
                    },
                    onDrawBackdrop = { drawScope ->
                        // 先铺一层底色，再缩小绘制背景内容
                        drawIntoCanvas { canvas ->
                            canvas.save()
                            // The thumb is first filled with the surface color, so the margin left
                            // by drawing the backdrop at 0.7 scale shows that color.
                            canvas.drawRect(
                                0f,
                                0f,
                                size.width,
                                size.height,
                                Paint().apply { color = thumbFallbackColor }
                            )
                            canvas.restore()
                        }
                        scale(0.7f) {
                            // DrawScope.scale pivots on the center by default, so the captured
                            // background is drawn at 70% size, centred in the thumb.
                            drawScope()
                        }
                    },
                    onDrawSurface = {
                        val p = pressProgress.value.fastCoerceIn(0f, 1f)
                        val shape = RoundedCornerShape(thumbHeight / 2)
                        val outline = shape.createOutline(size, layoutDirection, this)
                        val innerShadowOffset = 4.dp.toPx()
                        val innerShadowBlurRadius = 4.dp.toPx()
                        innerShadowLayer.alpha = p
                        innerShadowLayer.renderEffect =
                            BlurEffect(innerShadowBlurRadius, innerShadowBlurRadius, TileMode.Decal)
                        // 内阴影：整体描边后向下偏移挖空
                        innerShadowLayer.record {
                            // The outline is filled with 20% black, then the same outline shifted
                            // down by the offset is cleared, leaving a band along the top edge
                            // that the blur softens into an inner shadow. Its layer alpha is p,
                            // and the white wash drawn afterwards uses 1 - p, e.g. p 0.25 leaves
                            // 75% white.
                            drawOutline(outline, Color.Black.copy(alpha = 0.2f))
                            translate(0f, innerShadowOffset) {
                                drawOutline(outline, Color.Transparent, blendMode = BlendMode.Clear)
                            }
                        }
                        drawLayer(innerShadowLayer)
                        drawRect(Color.White.copy(alpha = 1f - p))
                    }
                )
                .width(thumbWidth)
                .height(thumbHeight)
        )
    }
}

/**
 * Handles one press on the thumb, from first down until the pointer lifts, disappears or is taken
 * by another handler, turning it into state-machine calls whose transitions go through
 * applyTransition. A press becomes a drag once it moves touchSlop from where it went down; a quick
 * lift before that is treated as a tap. Events are read and consumed in the Initial pass, so
 * handlers reading the later Main pass, such as ancestors, see them as consumed. Whatever the exit
 * path, the finally block reports onGestureCancelled.
 */
private suspend fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.awaitToggleGesture(
    trackWidthPx: MutableFloatState,
    density: Density,
    stateMachine: LiquidToggleStateMachine,
    progress: Animatable<Float, *>,
    thumbWidth: Dp,
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?
) {
    // requireUnconsumed = false starts the gesture even if the down was already consumed
    // elsewhere.
    val pointerId = awaitFirstDown(requireUnconsumed = false).id
    val velocityTracker = VelocityTracker()
    // Travel range uses the same formula as the thumb translation and stays fixed for the whole
    // press, using the width measured when the press began.
    val dragRange = trackWidthPx.floatValue - with(density) { thumbWidth.toPx() + 4.dp.toPx() }
    // pendingStartInfo is set only when the press becomes a drag and then gates the per-move calls
    // below; committed marks that an outcome has been chosen for this press.
    var pendingStartInfo: LiquidToggleStartInfo? = null
    var committed = false

    val touchSlop = viewConfiguration.touchSlop
    var hasMovedBeyondSlop = false
    var initialChange: PointerInputChange? = null


    try {
        while (true) {
            val event = awaitPointerEvent(pass = PointerEventPass.Initial)
            // If this pointer is missing from the event, the loop stops and only the finally block
            // runs.
            val change = event.changes.find { it.id == pointerId } ?: break

            // A change consumed before this handler in the Initial pass ends the gesture. The
            // state machine gets one last move at the pointer's position, and any transition it
            // returns is applied before stopping.
            if (change.isConsumed) {
                stateMachine.onGesturePointerMove(change.position.x, progress.value, dragRange)
                    ?.let { transition ->
                        committed = true
                        velocityTracker.resetTracking()
                        applyTransition(
                            haptics = haptics,
                            interactionState = interactionState,
                            currentChecked = currentChecked,
                            currentOnCheckedChange = currentOnCheckedChange,
                            transition = transition
                        )
                    }
                break
            }

            if (!change.pressed) {
                // The time check compares this up event with the previous event for the same
                // pointer, not with the down. A down at 1000ms lifted at 1080ms with no moves
                // gives 80ms, under 120, so onGesturePointerCancel is asked. A slower lift, or any
                // lift after the slop was passed, goes to onGesturePointerUp with the tracked
                // horizontal velocity.
                if(!committed && !hasMovedBeyondSlop && change.uptimeMillis - change.previousUptimeMillis < 120) {
                    stateMachine.onGesturePointerCancel(progress.value)
                        ?.let { transition ->
                            committed = true
                            velocityTracker.resetTracking()
                            applyTransition(
                                haptics = haptics,
                                interactionState = interactionState,
                                currentChecked = currentChecked,
                                currentOnCheckedChange = currentOnCheckedChange,
                                transition = transition
                            )
                        }
                } else {
                    stateMachine.onGesturePointerUp(
                        velocityPxPerSecond = velocityTracker.calculateVelocity().x,
                        currentFraction = progress.value,
                        dragRangePx = dragRange
                    )?.let { transition ->
                        committed = true
                        applyTransition(
                            haptics = haptics,
                            interactionState = interactionState,
                            currentChecked = currentChecked,
                            currentOnCheckedChange = currentOnCheckedChange,
                            transition = transition
                        )
                    }
                }
                // The press is over in both branches, and the finally block still runs
                // onGestureCancelled afterwards.
                break
            }

            // Each move is consumed so later handlers do not act on the same drag, and each move
            // feeds the velocity used on release.
            change.consume()
            velocityTracker.addPosition(change.uptimeMillis, change.position)

            // The first move is kept: its previous position is where the pointer went down.
            if (!committed && !hasMovedBeyondSlop && initialChange == null) {
                initialChange = change
            }

            if(pendingStartInfo == null && !hasMovedBeyondSlop) {
                val currentPosition = change.position
                val startPosition = initialChange?.previousPosition ?: currentPosition
                val dx = currentPosition.x - startPosition.x
                val dy = currentPosition.y - startPosition.y
                // Slop is the straight-line distance from the down point, so vertical motion
                // counts too. If touchSlop were 8px, dx 6 and dy 6 would give about 8.49px and
                // start the drag.
                if (kotlin.math.hypot(dx, dy) >= touchSlop) {
                    hasMovedBeyondSlop = true
                }
            }

            // Crossing the slop turns the press into a drag; from that move on, every move is
            // passed to onGesturePointerMove.
            if (!committed && hasMovedBeyondSlop) {
                committed = true
                pendingStartInfo = LiquidToggleStartInfo(change.position.x, progress.value)
            }
            if (committed && pendingStartInfo != null) {
                stateMachine.onGesturePointerMove(
                    currentX = change.position.x,
                    currentFraction = progress.value,
                    dragRangePx = dragRange
                )?.let { transition ->
                    applyTransition(
                        haptics = haptics,
                        interactionState = interactionState,
                        currentChecked = currentChecked,
                        currentOnCheckedChange = currentOnCheckedChange,
                        transition = transition
                    )
                }
            }
        }
    } finally {
        // This runs on every exit, including a normal lift, a missing pointer and cancellation of
        // the coroutine, and its transition is applied with no null check.
        stateMachine.onGestureCancelled(progress.value).let { transition ->
            applyTransition(
                haptics = haptics,
                interactionState = interactionState,
                currentChecked = currentChecked,
                currentOnCheckedChange = currentOnCheckedChange,
                transition = transition
            )
        }
    }
}

/**
 * Applies one state-machine transition. The new interaction state is stored first, so the
 * animation effect restarts. A segment tick plays when requested. commitChecked is reported only
 * when it differs from the current checked value, so repeating the same value gives no haptic and
 * no callback. With a null callback the toggle haptic still plays, but nothing is reported.
 */
internal fun applyTransition(
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?,
    transition: LiquidToggleTransition
) {
    interactionState.value = transition.state
    if (transition.emitThresholdTick) {
        haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
    }
    transition.commitChecked?.let { nextChecked ->
        if (nextChecked != currentChecked()) {
            haptics.performHapticFeedback(
                if (nextChecked) HapticFeedbackType.ToggleOn else HapticFeedbackType.ToggleOff
            )
            // checked changes only if the parent passes the new value back, and it then reaches
            // the state machine through the LaunchedEffect keyed on checked.
            currentOnCheckedChange()?.invoke(nextChecked)
        }
    }
}
