/*
 * Checks ZafiroScrollableContainer around a scrolling Column and around a LazyColumn, covering the
 * scroll-to-bottom button, the edge stretch and scrollbar dragging. The shared host composes 60
 * rows of 48 dp with an overscroll controller and a state adapter. It stores the scroll state and
 * the controller in fields during composition so the tests can read them. Touch gestures go
 * through the host's drag and lift helpers, while the lazy list is first moved through its
 * ScrollBy action.
 */
package com.elsalix.uikit.scroll

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.ZafiroScrollToBottomButton
import com.elsalix.uikit.button.clickDescription
import com.elsalix.uikit.button.density
import com.elsalix.uikit.button.drag
import com.elsalix.uikit.button.lift
import com.elsalix.uikit.button.nodeWithDescription
import com.elsalix.uikit.infra.scrollbar.LiquidOverscrollController
import com.elsalix.uikit.infra.scrollbar.calculateThumbGeometry
import com.elsalix.uikit.screen.ComposeScreenHost
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZafiroScrollableContainerTest {

    /**
     * Reassigned by every host() composition, so after host(style) these fields point at that
     * host's state.
     */
    private lateinit var scrollState: ScrollState
    private lateinit var controller: LiquidOverscrollController

    private fun host(style: ThemeStyle) = ComposeScreenHost(style) {
        val state = rememberScrollState().also { scrollState = it }
        val overscroll = rememberZafiroOverscrollController().also { controller = it }
        val scope = rememberCoroutineScope()
        Box(Modifier.fillMaxSize()) {
            ZafiroScrollableContainer(rememberZafiroScrollStateAdapter(state, overscroll), overscroll) {
                Column(Modifier.fillMaxWidth().verticalScroll(state)) {
                    repeat(60) { Text("Row $it", Modifier.height(48.dp)) }
                }
            }
            ZafiroScrollToBottomButton(
                visible = state.value < state.maxValue,
                onClick = { scope.launch { state.animateScrollTo(state.maxValue) } },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
    }

    @Test
    fun scrollToBottomShowsWhileThereIsMoreAndScrollsThereInEachStyle() {
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3)) {
            val host = host(style)
            assertNotNull("$style", host.nodeWithDescription("Scroll To Bottom Icon"))
            host.clickDescription("Scroll To Bottom Icon")
            assertEquals("$style", scrollState.maxValue, scrollState.value)
            assertNull("$style", host.nodeWithDescription("Scroll To Bottom Icon"))
        }
    }

    @Test
    fun theContainerStretchesAtItsEdgeScrollsAndItsScrollbarDrags() {
        val host = host(ThemeStyle.LiquidGlass)
        val w = host.view.width.toFloat()
        val h = host.view.height.toFloat()
        // Pulling down at the top stretches the content, and it springs back on release.
        host.drag(w / 2, h * 0.3f, 0f, 200f, release = false)
        assertTrue(controller.overscrollOffset.value > 0f)
        host.lift(w / 2, h * 0.3f + 200f)
        assertEquals(0f, controller.overscrollOffset.value)

        host.drag(w / 2, h * 0.6f, 0f, -200f)
        // A 200 px upward drag scrolls the content some way, but less than half of its range.
        assertTrue(scrollState.value in 1 until scrollState.maxValue / 2)
        // The scrollbar shows while the content moves; grabbing its track low jumps the thumb there.
        host.drag(w - 6 * host.density, h * 0.8f, 0f, 20f)
        assertTrue(scrollState.value > scrollState.maxValue / 2)
        // Grabbed by the top of where it now stands and pulled up 40 px, the thumb follows the
        // finger, without first jumping its middle to it.
        val max = scrollState.maxValue.toFloat()
        // Uses the container's geometry: the viewport and the track are both the view's height,
        // the content is that height plus maxValue, and there is no overscroll.
        val thumb = calculateThumbGeometry(h, h + max, scrollState.value.toFloat(), max, 0f, h, Density(host.density))
        val before = scrollState.value
        host.drag(w - 6 * host.density, thumb.topPx + 2 * host.density, 0f, -40f)
        // The bound is 40 px of thumb travel scaled to the scroll range. For example, with h =
        // 1000, a 250 px thumb and max = 3000, the bound is 40 / 750 × 3000 = 160 px. If the
        // thumb's middle jumped to the finger, the thumb would move about half its length more
        // than that.
        assertTrue(before - scrollState.value <= 40f / (h - thumb.lengthPx) * max)
    }

    @Test
    fun aLazyListsScrollbarDragsTheListToWhereItsTrackIsGrabbed() {
        lateinit var list: LazyListState
        val host = ComposeScreenHost(ThemeStyle.LiquidGlass) {
            val overscroll = rememberZafiroOverscrollController()
            list = rememberLazyListState()
            ZafiroScrollableContainer(rememberZafiroLazyListStateAdapter(list, overscroll), overscroll) {
                LazyColumn(state = list) {
                    items(100) { Text("Item $it", Modifier.height(50.dp)) }
                }
            }
        }
        // The list moves by its scroll action (under Robolectric a first touch drag inside a
        // nested-scroll parent scrolls nothing), so the scrollbar shows; grabbing its track low
        // jumps the list there.
        host.nodes().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            .config[SemanticsActions.ScrollBy].action!!.invoke(0f, 200f)
        // Twelve 16 ms frames let the list lay out at its new position.
        host.idle(200)
        // The 200 px scroll moves past the first item but stays in the first half of the list, so
        // the later jump can be measured.
        assertTrue(list.firstVisibleItemIndex in 1 until 50)
        host.drag(host.view.width - 6 * host.density, host.view.height * 0.8f, 0f, 20f)
        // Grabbing the track at 80 % of the height moves the list into the second half of its 100
        // items.
        assertTrue(list.firstVisibleItemIndex > 50)
    }
}
