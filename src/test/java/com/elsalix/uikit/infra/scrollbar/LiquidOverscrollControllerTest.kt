/*
 * Drives the overscroll controller's nested-scroll connection directly, with no layout.
 * Post-scroll calls turn a pull past the edge into stretch, and pre-scroll calls take that stretch
 * back before the content scrolls. Each test sets a starting stretch with snapTo, makes a call,
 * and reads overscrollOffset to see how far the call moved it.
 */
package com.elsalix.uikit.infra.scrollbar

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Snapshot state needs Android's Build class, so this runs under Robolectric.
@RunWith(RobolectricTestRunner::class)
class LiquidOverscrollControllerTest {

    /**
     * Dispatchers.Unconfined starts any coroutine the controller launches at once on the calling
     * thread, so the asserts see its effect without pumping a looper.
     */
    private val controller = LiquidOverscrollController(CoroutineScope(Dispatchers.Unconfined))
    private val connection = controller.nestedScrollConnection
    private val offset get() = controller.overscrollOffset.value

    /**
     * Hands dy to onPostScroll as scroll the content could not take, which is how a pull past the
     * edge reaches the controller.
     */
    private fun pullBy(dy: Float, source: NestedScrollSource = NestedScrollSource.UserInput) =
        connection.onPostScroll(Offset.Zero, Offset(0f, dy), source)

    @Test
    fun aDragPastTheEdgeStretchesWithResistanceThatGrowsWithTheStretch() {
        // Leftover scroll from a SideEffect source, rather than user input, adds no stretch.
        pullBy(100f, NestedScrollSource.SideEffect)
        assertEquals(0f, offset)
        // Without a measured viewport it counts as 1000 px: the first pull moves 100 × 0.52.
        pullBy(100f)
        assertEquals(52f, offset, 0.001f)
        controller.viewportHeightPx = 1000f
        runBlocking { controller.overscrollOffset.snapTo(450f) }
        // Resistance rises with the stretch: at 450 px of a 1000 px viewport a 10 px pull adds 2.6
        // px, and at -900 px the same pull adds only 0.624 px.
        pullBy(10f)
        assertEquals(452.6f, offset, 0.001f)
        runBlocking { controller.overscrollOffset.snapTo(-900f) }
        pullBy(-10f)
        assertEquals(-900.624f, offset, 0.001f)
    }

    @Test
    fun scrollingBackTakesTheStretchBackFirstAndNeverCrossesZero() {
        runBlocking { controller.overscrollOffset.snapTo(20f) }
        assertEquals(Offset(0f, -20f), connection.onPreScroll(Offset(0f, -30f), NestedScrollSource.UserInput))
        assertEquals(0f, offset)
        assertEquals(Offset.Zero, connection.onPreScroll(Offset(0f, -30f), NestedScrollSource.UserInput))
        runBlocking { controller.overscrollOffset.snapTo(-20f) }
        // Scrolling further out leaves the stretch to the post-scroll pass.
        assertEquals(Offset.Zero, connection.onPreScroll(Offset(0f, -5f), NestedScrollSource.UserInput))
        assertEquals(Offset(0f, 8f), connection.onPreScroll(Offset(0f, 8f), NestedScrollSource.UserInput))
        assertEquals(-12f, offset)
    }
}
