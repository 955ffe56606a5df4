/*
 * Drives a stepped slider in two theme styles through a Robolectric Compose host and checks that
 * it only ever lands on its ticks. The host keeps the slider's value in remembered state and
 * appends each reported change and each commit to the two lists. The assertions then read that
 * callback history after a tap, a drag or an accessibility SetProgress action. The slider node is
 * found as the first semantics node that carries SetProgress.
 */
package com.elsalix.uikit.control

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.density
import com.elsalix.uikit.button.drag
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZafiroSliderTest {

    /**
     * JUnit creates a new test instance for each test method, so both lists start empty in each
     * test.
     */
    private val changes = mutableListOf<Float>()
    private val commits = mutableListOf<Float>()

    // Three steps make the ticks 0, 0.25, 0.5, 0.75 and 1.
    private fun host(style: ThemeStyle) = ComposeScreenHost(style) {
        var value by remember { mutableFloatStateOf(0f) }
        ZafiroSlider(
            value = value,
            onValueChange = { value = it; changes += it },
            modifier = Modifier.width(300.dp),
            steps = 3,
            onValueCommit = { commits += it },
        )
    }

    private fun ComposeScreenHost.slider() =
        nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }

    @Test
    fun theGlassSliderMovesByTapAndDragSnapsToItsTicksAndCommits() {
        val host = host(ThemeStyle.LiquidGlass)
        val bounds = host.slider().boundsInRoot
        // The tap points assume 10 dp of inset at each end of the track, converted to pixels.
        val edge = 10 * host.density
        // On the 300 dp wide node, xAt(0.6) lands 10 + 0.6 × 280 = 178 dp from the left edge.
        fun xAt(fraction: Float) = bounds.left + edge + fraction * (bounds.width - 2 * edge)

        // 0.6 lies 0.1 from the 0.5 tick and 0.15 from the 0.75 tick, so the tap snaps to 0.5 and
        // commits it once.
        host.tap(xAt(0.6f), bounds.center.y)
        assertEquals(listOf(0.5f), commits)
        // The drag ends at 0.9, which is 0.1 from 1 and 0.15 from 0.75, so exactly one more commit
        // of 1 arrives.
        host.drag(xAt(0.5f), bounds.center.y, xAt(0.9f) - xAt(0.5f))
        assertEquals(listOf(0.5f, 1f), commits)
        // No intermediate change may fall between ticks; passing the list as the message shows the
        // values if one does.
        assertTrue(changes.toString(), changes.all { it in listOf(0.25f, 0.5f, 0.75f, 1f) })
        // The semantics range info reads back the value that the remembered state fed into the
        // slider.
        assertEquals(1f, host.slider().config[SemanticsProperties.ProgressBarRangeInfo].current)
    }

    @Test
    fun theMaterialSliderSnapsAndCommitsASetValue() {
        val host = host(ThemeStyle.Material3)
        // SetProgress with 0.6 acts as an accessibility service would, without any gesture.
        host.slider().config[SemanticsActions.SetProgress].action!!.invoke(0.6f)
        // The value is reported as 0.5, so the snap happens before both the change and the commit
        // go out.
        host.idle()
        assertEquals(listOf(0.5f), commits)
        assertEquals(0.5f, changes.last())
    }
}
