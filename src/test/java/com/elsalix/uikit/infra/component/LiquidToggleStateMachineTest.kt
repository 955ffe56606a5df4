package com.elsalix.uikit.infra.component

import com.elsalix.uikit.infra.component.LiquidToggleInteractionState.Dragging
import com.elsalix.uikit.infra.component.LiquidToggleInteractionState.Releasing
import com.elsalix.uikit.infra.component.LiquidToggleInteractionState.Settled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LiquidToggleStateMachineTest {

    @Test
    fun aTapCommitsTheOtherSideAndSettlesOnWhatTheCallerKeeps() {
        val accepted = LiquidToggleStateMachine(initialChecked = false)
        assertEquals(LiquidToggleTransition(Releasing(1f), commitChecked = true), accepted.onGesturePointerCancel(0f))
        // The caller's new value arrives mid-spring and does not interrupt it.
        assertEquals(Releasing(1f), accepted.onExternalCheckedChange(true).state)
        // The gesture's closing cancel changes nothing after a release.
        assertEquals(LiquidToggleTransition(Releasing(1f)), accepted.onGestureCancelled(1f))
        assertEquals(Settled(true), accepted.onReleaseAnimationFinished().state)

        val refused = LiquidToggleStateMachine(initialChecked = false)
        assertEquals(true, refused.onGesturePointerUp(0f, 0f, 100f)!!.commitChecked)
        assertEquals(Settled(false), refused.onReleaseAnimationFinished().state)
        // Outside a gesture, a new value from the caller moves the thumb at once.
        assertEquals(Settled(true), refused.onExternalCheckedChange(true).state)
    }

    @Test
    fun aDragFollowsThePointerTicksAtTheMiddleAndLandsWhereItsFlingPoints() {
        val machine = LiquidToggleStateMachine(initialChecked = false)
        assertNull(machine.onGesturePointerMove(50f, 0f, dragRangePx = 0f))
        val ticks = listOf(100f, 140f, 160f, 170f, 300f).map { x ->
            machine.onGesturePointerMove(x, 0f, 100f)!!.emitThresholdTick
        }
        assertEquals(listOf(false, false, true, false, false), ticks)
        assertEquals(Dragging(1f), machine.state)
        machine.onGesturePointerMove(140f, 0f, 100f)
        assertEquals(Dragging(0.4f), machine.state)
        // Slow, it falls back to the nearer side; flung right, 0.4 + 2000 / 100 × 0.1 passes the middle.
        assertEquals(false, machine.onGesturePointerUp(50f, 0.4f, 100f)!!.commitChecked)
        machine.onGestureCancelled(0f)
        machine.onGesturePointerMove(100f, 0f, 100f)
        machine.onGesturePointerMove(140f, 0f, 100f)
        assertEquals(true, machine.onGesturePointerUp(2000f, 0.4f, 100f)!!.commitChecked)
    }
}
