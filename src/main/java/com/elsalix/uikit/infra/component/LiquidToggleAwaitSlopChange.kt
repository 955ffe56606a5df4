/*
 * Waits for the tracked pointer to pass touch slop or for the gesture to be cancelled. If slop is
 * crossed, it starts the drag and applies the overshoot. The pointer id and dragStarted are shared
 * with the caller through Ref holders, so the id that awaitTouchSlopOrCancellation switches to
 * stays visible after this returns. Inside the slop callback, startDragIfNeeded runs before
 * dragBy, so the start step comes before the first offset is applied, and then the change is
 * consumed. The result is the change that crossed slop, or null when the gesture ends first.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.liquidToggleAwaitSlopChange(
    pointerId: Ref.LongRef,
    dragStarted: Ref.BooleanRef,
    stateMachine: LiquidToggleStateMachine,
    animatedFraction: Animatable<Float, AnimationVector1D>,
    haptics: HapticFeedback,
    interactionState: MutableState<LiquidToggleInteractionState>,
    currentChecked: () -> Boolean,
    currentOnCheckedChange: () -> ((Boolean) -> Unit)?,
    draggableWidth: Float,
): PointerInputChange? =
    awaitTouchSlopOrCancellation(pointerId = PointerId(pointerId.element)) { changeSlop, overSlop ->
        pointerId.element = changeSlop.id.value
        startDragIfNeeded(
            dragStarted,
            stateMachine,
            animatedFraction,
            haptics,
            interactionState,
            currentChecked,
            currentOnCheckedChange,
        )
        // Only overSlop.x is passed on, so vertical movement past slop has no effect here.
        dragBy(
            animatedFraction,
            draggableWidth,
            stateMachine,
            haptics,
            interactionState,
            currentChecked,
            currentOnCheckedChange,
            overSlop.x,
        )
        // Consuming the change is what makes awaitTouchSlopOrCancellation return it, and without
        // this it would keep waiting for slop.
        changeSlop.consume()
    }
