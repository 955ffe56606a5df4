/*
 * Checks a switch in the glass and Material3 styles, recording each reported checked value while
 * remembered state feeds that value back into the switch. The glass case draws the window first
 * and then mixes taps and horizontal drags on the track. The Material3 case invokes the semantics
 * OnClick action instead. The switch node is the first one that exposes a ToggleableState, and
 * state() reads that property back after each step.
 */
package com.elsalix.uikit.control

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.density
import com.elsalix.uikit.button.drag
import com.elsalix.uikit.screen.ComposeScreenHost
import com.elsalix.uikit.screen.InScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZafiroSwitchTest {

    private val reports = mutableListOf<Boolean>()

    private fun host(style: ThemeStyle) = ComposeScreenHost(style) {
        InScreen {
            var checked by remember { mutableStateOf(false) }
            ZafiroSwitch(checked, { checked = it; reports += it })
        }
    }

    private fun ComposeScreenHost.switch() =
        nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

    private fun ComposeScreenHost.state() = switch().config[SemanticsProperties.ToggleableState]

    @Test
    fun theGlassSwitchDrawsOnTheScreenTurnsByTapAndByDragAndReportsEachChange() {
        val host = host(ThemeStyle.LiquidGlass)
        // The window is drawn once before any gesture, so the glass switch must render inside the
        // screen host.
        host.drawWindow()
        val track = host.switch().boundsInRoot
        val d = host.density
        // The 39 dp thumb rests 2 dp inside the end of the 64 dp track it stands on. Dragged
        // further off, it stays off: a drag is no tap.
        host.drag(track.left + 20 * d, track.center.y, -30 * d)
        assertEquals(emptyList<Boolean>(), reports)
        // A tap at the same point flips the switch, so exactly one true is reported.
        host.tap(track.left + 20 * d, track.center.y)
        assertEquals(listOf(true), reports)
        assertEquals(ToggleableState.On, host.state())
        // The drag starts 44 dp along the 64 dp track, on the thumb, and ends at 14 dp, left of
        // the 32 dp middle, so the switch lands on off.
        host.drag(track.right - 20 * d, track.center.y, -30 * d)
        // Idling lets pending work run before the report and the semantics state are read.
        host.idle()
        assertEquals(listOf(true, false), reports)
        assertEquals(ToggleableState.Off, host.state())
    }

    @Test
    fun theMaterialSwitchTurnsByClick() {
        val host = host(ThemeStyle.Material3)
        // The OnClick action is invoked directly, as an accessibility service would trigger it.
        host.switch().config[SemanticsActions.OnClick].action!!.invoke()
        host.idle()
        assertEquals(listOf(true), reports)
        assertEquals(ToggleableState.On, host.state())
    }
}
