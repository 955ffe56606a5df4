/*
 * Builds ZafiroScreens in a test host and checks them through semantics. The first test runs in
 * both the glass and Material styles. It reads the title and buttons and the paddings the screen
 * gives its content, clicks the right button, and checks that the title bar collapses after the
 * content scrolls. The second test moves ZafiroScreenSwipeContent from one page to the next. It
 * checks that both pages show mid-transition and that the transition is reported starting and then
 * ending.
 */
package com.elsalix.uikit.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.TitleDirection
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZafiroScreenTest {

    @Test
    fun screenShowsTitleAndButtonsPadsContentAndCollapsesOnScroll() {
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3)) {
            var rightClicks = 0
            // Created outside the host so the test can read collapsed after the scroll.
            val titleBarScroll = TitleBarScrollState()
            val host = ComposeScreenHost(style) {
                ZafiroScreen(
                    state = rememberZafiroScreenState(
                        title = ZafiroScreenTitleText("Inbox"),
                        isTitleCollapsible = true,
                        onRightClick = { rightClicks++ },
                    ),
                    titleBarScroll = titleBarScroll,
                    // The explicit argument overrides the state's showLeftButton = true.
                    showLeftButton = false,
                    leftButton = { Text("Back") },
                    rightButton = { Text("Add") },
                ) {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        Text("top=${zafiroScreenTopPadding()} bottom=${zafiroScreenBottomPadding()}")
                        repeat(40) { Text("Row $it", Modifier.height(40.dp)) }
                    }
                }
            }
            assertTrue(style.name, host.shows("Inbox"))
            assertTrue(style.name, host.shows("Add"))
            assertFalse(style.name, host.shows("Back"))
            // Robolectric has no system bars: the bar's 72dp slot above, 50dp spacing below.
            assertTrue(style.name, host.shows("top=72.0.dp bottom=50.0.dp"))

            host.click("Add")
            assertEquals(style.name, 1, rightClicks)

            assertFalse(style.name, titleBarScroll.collapsed)
            // Scrolls the Column by 300 px through its ScrollBy semantics action, which is enough
            // in both styles to collapse the title bar; idle then lets the scroll reach the state.
            val scrollable = host.nodes().first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            scrollable.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
            host.idle()
            assertTrue(style.name, titleBarScroll.collapsed)
        }
    }

    @Test
    fun swipeContentSlidesToTheNewPageAndReportsTheTransition() {
        // This is snapshot state, so setting it to 2 outside composition starts the transition on
        // the next frame the host pumps.
        var page by mutableIntStateOf(1)
        val active = mutableListOf<Boolean>()
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            ZafiroScreenSwipeContent(
                targetState = page,
                direction = TitleDirection.Forward,
                onTransitionActiveChanged = { active += it },
            ) { Text("Page $it") }
        }
        page = 2
        // At 100 ms the slide is still running, so both pages are composed and the latest report
        // is true.
        host.idle(100)
        assertTrue(host.shows("Page 1") && host.shows("Page 2"))
        assertTrue(active.last())
        // The default 1500 ms of frames finishes the slide, which removes the old page and reports
        // false.
        host.idle()
        assertFalse(host.shows("Page 1"))
        assertFalse(active.last())
    }
}
