/*
 * Turns pointer input on a toggle into transitions of LiquidToggleStateMachine, each handed to
 * applyTransition along with haptics, the interaction state and the checked callbacks. After the
 * first down, the gesture is classified within the long-press timeout. A horizontal slop crossing
 * becomes a drag, a vertical one is left to scrolling, and a release becomes a thumb tap. A
 * pointer still held when the timeout ends becomes a press, which liquidToggleAwaitSlopChange may
 * later turn into a drag. dragBy converts each horizontal pixel delta into a fraction of the
 * draggable width, added to animatedFraction's current value.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.awaitLiquidToggleGesture(
    trackWidthPx: MutableFloatState,
    density: Density,
    stateMachine: LiquidToggleStateMachine,
    animatedFraction: Animatable<Float, AnimationVector1D>,
    thumbWidth: Dp,
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?,
) {
    // With requireUnconsumed = false, a down that another handler already consumed still starts
    // this gesture.
    val down = awaitFirstDown(requireUnconsumed = false)
    // Distance the thumb can travel: track width minus thumb width and 4dp of padding
    val draggableWidth = trackWidthPx.floatValue - with(density) {
        thumbWidth.toPx() + 4.dp.toPx()
    }
    // No room to travel means no fraction can be computed, and dragBy would divide by zero or a
    // negative width. The pointer is waited out without applying any transition.
    if (draggableWidth <= 0f) {
        waitForUpOrCancellation()
        return
    }

    var pointerId = down.id
    var dragStarted = false
    var leftToScroll = false
    // Within the long-press timeout, a horizontal slop crossing starts a drag right away
    val slopChange =
        withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            var resolved: PointerInputChange? = null
            while (resolved == null) {
                val event = awaitPointerEvent()
                val change =
                    event.changes.firstOrNull { it.id == pointerId } ?: break
                // A change consumed by another handler stops classification; what follows depends
                // on whether that pointer is still pressed.
                if (change.isConsumed) break
                // A release before the slop is crossed leaves nothing resolved: it is a thumb tap.
                if (!change.pressed) break
                val delta = change.position - down.position
                // Compares the total movement since the down, and requires horizontal to dominate.
                if (abs(delta.x) > viewConfiguration.touchSlop &&
                    abs(delta.x) > abs(delta.y)
                ) {
                    pointerId = change.id
                    dragStarted = true
                    // onDragStart gets a fraction clamped to 0..1, even though drag progress may
                    // later overshoot that range.
                    applyTransition(
                        haptics = haptics,
                        interactionState = interactionState,
                        currentChecked = currentChecked,
                        currentOnCheckedChange = currentOnCheckedChange,
                        transition =
                            stateMachine.onDragStart(
                                startFraction =
                                    animatedFraction.value.coerceIn(0f, 1f)
                            )
                    )
                    // Only this event's own movement is applied, not the whole delta since the
                    // down. The distance spent crossing the slop does not move the thumb.
                    dragBy(
                        animatedFraction,
                        draggableWidth,
                        stateMachine,
                        haptics,
                        interactionState,
                        currentChecked,
                        currentOnCheckedChange,
                        change.positionChange().x
                    )
                    // Consuming the change keeps enclosing scrollables from also acting on this
                    // horizontal movement.
                    change.consume()
                    resolved = change
                    break
                } else if (
                    abs(delta.y) > viewConfiguration.touchSlop &&
                    abs(delta.y) > abs(delta.x)
                ) {
                    // Mostly vertical movement is left unconsumed, and the gesture ends, so an
                    // enclosing vertical scroll can take it.
                    leftToScroll = true
                    break
                }
            }
            // This is non-null only through the horizontal branch. A timeout, a break or a
            // vertical crossing all yield null.
            resolved
        }

    if (slopChange != null) {
        // drag calls the block for each move of the pointer until it lifts or is cancelled.
        // onDragStop below is applied in both cases, because the result of drag is not checked.
        drag(pointerId) { change ->
            dragBy(
                animatedFraction,
                draggableWidth,
                stateMachine,
                haptics,
                interactionState,
                currentChecked,
                currentOnCheckedChange,
                change.positionChange().x
            )
            change.consume()
        }
        applyTransition(
            haptics = haptics,
            interactionState = interactionState,
            currentChecked = currentChecked,
            currentOnCheckedChange = currentOnCheckedChange,
            transition = stateMachine.onDragStop()
        )
        return
    }
    // Nothing is consumed and no transition is applied, so the scroll owns the rest of the
    // gesture.
    if (leftToScroll) return

    // currentEvent is the last event the loop saw. A pointer absent from that event counts as
    // released.
    val isStillPressed = currentEvent.changes.any {
        it.id == pointerId && it.pressed
    }
    if (!isStillPressed) {
        // Consuming the release keeps ancestors from treating it as their own click.
        currentEvent.changes.forEach { it.consume() }
        applyTransition(
            haptics = haptics,
            interactionState = interactionState,
            currentChecked = currentChecked,
            currentOnCheckedChange = currentOnCheckedChange,
            transition = stateMachine.onThumbTap()
        )
        return
    }

    // This point is reached when the pointer is still held: either the long-press timeout elapsed,
    // or the loop broke on a consumed change that was still pressed. dragStarted is always false
    // here, because a started drag returns above.
    applyTransition(
        haptics = haptics,
        interactionState = interactionState,
        currentChecked = currentChecked,
        currentOnCheckedChange = currentOnCheckedChange,
        transition =
            stateMachine.onPress(
                pressedFraction = animatedFraction.value.coerceIn(0f, 1f)
            )
    )
    // The pointer id and drag flag travel in Ref boxes so the callee can write to them.
    val pointerIdRef = Ref.LongRef().apply { element = pointerId.value }
    val pressedSlopChange = liquidToggleAwaitSlopChange(
        pointerIdRef,
        Ref.BooleanRef().apply { element = dragStarted },
        stateMachine,
        animatedFraction,
        haptics,
        interactionState,
        currentChecked,
        currentOnCheckedChange,
        draggableWidth
    )
    // The id is read back after the call, so the drag below follows whatever pointer id the ref
    // now holds.
    pointerId = PointerId(pointerIdRef.element)

    // A null result means the press ended without becoming a drag.
    if (pressedSlopChange == null) {
        applyTransition(
            haptics = haptics,
            interactionState = interactionState,
            currentChecked = currentChecked,
            currentOnCheckedChange = currentOnCheckedChange,
            transition = stateMachine.onPressEnd()
        )
        return
    }

    // This mirrors the horizontal path: per-move progress with consumption, then onDragStop once
    // the pointer lifts or is cancelled.
    drag(pointerId) { change ->
        dragBy(
            animatedFraction,
            draggableWidth,
            stateMachine,
            haptics,
            interactionState,
            currentChecked,
            currentOnCheckedChange,
            change.positionChange().x
        )
        change.consume()
    }

    applyTransition(
        haptics = haptics,
        interactionState = interactionState,
        currentChecked = currentChecked,
        currentOnCheckedChange = currentOnCheckedChange,
        transition = stateMachine.onDragStop()
    )
}

/**
 * Example: with draggableWidth 100px, a value of 0.5 and a delta of 20 give 0.7. A value of 1.2
 * and a delta of 30 give 1.5, which is clamped to 1.3.
 */
internal fun dragBy(
    animatedFraction: Animatable<Float, AnimationVector1D>,
    draggableWidth: Float,
    stateMachine: LiquidToggleStateMachine,
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?,
    delta: Float
) {
    // Allows some overshoot past either end of the track
    val fraction =
        (animatedFraction.value + (delta / draggableWidth))
            .coerceIn(-0.3f, 1.3f)
    // The clamped fraction goes to the state machine, and applyTransition handles whatever
    // transition it returns.
    applyTransition(
        haptics = haptics,
        interactionState = interactionState,
        currentChecked = currentChecked,
        currentOnCheckedChange = currentOnCheckedChange,
        transition = stateMachine.onDragProgress(fraction)
    )
}

/**
 * Starts the drag once per gesture, at the thumb's current fraction clamped to the track.
 */
internal fun startDragIfNeeded(
    dragStarted: Ref.BooleanRef,
    stateMachine: LiquidToggleStateMachine,
    animatedFraction: Animatable<Float, AnimationVector1D>,
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?,
) {
    // The flag is a Ref, so the caller observes the update. Later calls in the same gesture skip
    // onDragStart.
    if (!dragStarted.element) {
        dragStarted.element = true
        applyTransition(
            haptics = haptics,
            interactionState = interactionState,
            currentChecked = currentChecked,
            currentOnCheckedChange = currentOnCheckedChange,
            transition =
                stateMachine.onDragStart(
                    startFraction =
                        animatedFraction.value.coerceIn(0f, 1f)
                )
        )
    }
}
