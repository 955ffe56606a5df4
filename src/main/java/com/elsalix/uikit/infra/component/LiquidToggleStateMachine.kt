package com.elsalix.uikit.infra.component

/**
 * What the toggle's thumb is doing. [Settled] rests on a side, [Pressed] is held without moving,
 * [Dragging] follows the finger and [Releasing] springs to 0 (off) or 1 (on).
 */
internal sealed interface LiquidToggleInteractionState {
    data class Settled(val checked: Boolean) : LiquidToggleInteractionState

    data class Pressed(val fraction: Float) : LiquidToggleInteractionState

    data class Dragging(val fraction: Float) : LiquidToggleInteractionState

    data class Releasing(val targetFraction: Float) : LiquidToggleInteractionState
}

/**
 * Where a drag began: the pointer's x and the thumb fraction at that moment.
 */
internal data class LiquidToggleStartInfo(val x: Float, val fraction: Float)

/**
 * The result of one state machine event: the new [state], whether the drag crossed the middle
 * ([emitThresholdTick]), and the value to report to the caller, if any ([commitChecked]).
 */
internal data class LiquidToggleTransition(
    val state: LiquidToggleInteractionState,
    val emitThresholdTick: Boolean = false,
    val commitChecked: Boolean? = null,
)

/**
 * The side the toggle shows: the caller's value while settled or pressed, the thumb's half while it
 * is dragged, and the target side while it springs there.
 */
internal fun liquidToggleVisualChecked(
    checked: Boolean,
    state: LiquidToggleInteractionState,
): Boolean = when (state) {
    is LiquidToggleInteractionState.Settled, is LiquidToggleInteractionState.Pressed -> checked
    is LiquidToggleInteractionState.Dragging -> state.fraction >= 0.5f
    is LiquidToggleInteractionState.Releasing -> state.targetFraction >= 0.5f
}

/**
 * Turns the toggle's gestures into [LiquidToggleTransition]s. [checked] follows the caller's value;
 * a release commits the side it springs to, and the toggle settles on the caller's value once the
 * spring ends, so a caller that keeps the old value sees the thumb return.
 */
internal class LiquidToggleStateMachine(initialChecked: Boolean) {
    var checked: Boolean = initialChecked
        private set

    var state: LiquidToggleInteractionState = LiquidToggleInteractionState.Settled(initialChecked)
        private set

    private var startInfo: LiquidToggleStartInfo? = null

    /** A new value from the caller moves a settled thumb; a thumb in hand keeps its state. */
    fun onExternalCheckedChange(checked: Boolean): LiquidToggleTransition {
        this.checked = checked
        if (state is LiquidToggleInteractionState.Settled) {
            state = LiquidToggleInteractionState.Settled(checked)
        }
        return LiquidToggleTransition(state)
    }

    fun onReleaseAnimationFinished(): LiquidToggleTransition {
        state = LiquidToggleInteractionState.Settled(checked)
        return LiquidToggleTransition(state)
    }

    fun onPress(pressedFraction: Float): LiquidToggleTransition {
        state = LiquidToggleInteractionState.Pressed(pressedFraction)
        return LiquidToggleTransition(state)
    }

    /** A press that ends without a drag leaves the value as it was. */
    fun onPressEnd(): LiquidToggleTransition {
        state = LiquidToggleInteractionState.Settled(checked)
        return LiquidToggleTransition(state)
    }

    fun onThumbTap(): LiquidToggleTransition = release(!liquidToggleVisualChecked(checked, state))

    fun onDragStart(startFraction: Float): LiquidToggleTransition {
        startInfo = null
        state = LiquidToggleInteractionState.Dragging(startFraction)
        return LiquidToggleTransition(state)
    }

    /** Ticks when the thumb crosses the middle of the track. */
    fun onDragProgress(fraction: Float): LiquidToggleTransition {
        val wasOn = fractionOf(state) >= 0.5f
        state = LiquidToggleInteractionState.Dragging(fraction)
        return LiquidToggleTransition(state, emitThresholdTick = wasOn != fraction >= 0.5f)
    }

    fun onDragStop(): LiquidToggleTransition = release(fractionOf(state) >= 0.5f)

    /**
     * The first move records where the drag starts; later moves place the thumb by the distance
     * from there. Without room to travel nothing moves.
     */
    fun onGesturePointerMove(
        currentX: Float,
        currentFraction: Float,
        dragRangePx: Float,
    ): LiquidToggleTransition? {
        if (dragRangePx <= 0f) return null
        val start = startInfo
            ?: LiquidToggleStartInfo(currentX, currentFraction).also { startInfo = it }
        return onDragProgress(
            (start.fraction + (currentX - start.x) / dragRangePx).coerceIn(0f, 1f)
        )
    }

    /**
     * A release that is no drag is a tap and turns the toggle; a drag that ends here settles on the
     * nearer side.
     */
    fun onGesturePointerCancel(currentFraction: Float): LiquidToggleTransition? =
        if (state is LiquidToggleInteractionState.Dragging) {
            release(currentFraction >= 0.5f)
        } else {
            onThumbTap()
        }

    /**
     * A drag released with [velocityPxPerSecond] lands on the side its thumb would reach within
     * [FlingProjectionSeconds].
     */
    fun onGesturePointerUp(
        velocityPxPerSecond: Float,
        currentFraction: Float,
        dragRangePx: Float,
    ): LiquidToggleTransition? {
        val dragging = state as? LiquidToggleInteractionState.Dragging
            ?: return onGesturePointerCancel(currentFraction)
        val fling = if (dragRangePx > 0f) {
            velocityPxPerSecond / dragRangePx * FlingProjectionSeconds
        } else 0f
        return release(dragging.fraction + fling >= 0.5f)
    }

    /** Ends whatever the gesture left open; after a release it changes nothing. */
    fun onGestureCancelled(currentFraction: Float): LiquidToggleTransition {
        startInfo = null
        return when (state) {
            is LiquidToggleInteractionState.Dragging -> release(currentFraction >= 0.5f)
            is LiquidToggleInteractionState.Pressed -> onPressEnd()
            else -> LiquidToggleTransition(state)
        }
    }

    private fun release(targetChecked: Boolean): LiquidToggleTransition {
        startInfo = null
        state = LiquidToggleInteractionState.Releasing(if (targetChecked) 1f else 0f)
        return LiquidToggleTransition(state, commitChecked = targetChecked)
    }

    private fun fractionOf(state: LiquidToggleInteractionState): Float = when (state) {
        is LiquidToggleInteractionState.Settled -> if (state.checked) 1f else 0f
        is LiquidToggleInteractionState.Pressed -> state.fraction
        is LiquidToggleInteractionState.Dragging -> state.fraction
        is LiquidToggleInteractionState.Releasing -> state.targetFraction
    }

    private companion object {
        const val FlingProjectionSeconds = 0.1f
    }
}
