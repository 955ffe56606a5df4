/*
 * Opens a menu from a ZafiroScreen's right button in the glass and Material styles, then checks
 * that an outside tap, Back, and choosing the item each close it. The right button's click sets
 * open, and the button's reported bounds become the menu's anchor. The item's onClick counts the
 * rename and also closes the menu. A second test places a dropdown menu inside a box narrower than
 * the menu.
 */
package com.elsalix.uikit.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.LiquidPopover
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import com.elsalix.uikit.screen.ComposeScreenHost
import com.elsalix.uikit.screen.ZafiroScreen
import com.elsalix.uikit.screen.rememberZafiroScreenState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopBarMenuTest {

    @Test
    fun menuFromATopBarButtonClosesOnOutsideTapOrBackAndFiresItsItem() {
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3)) {
            // Both are snapshot state, so the button's click and the bounds callback recompose the
            // menu.
            var open by mutableStateOf(false)
            var anchor by mutableStateOf<Rect?>(null)
            // A plain counter, read after the clicks to show that the item fired exactly once.
            var renamed = 0
            // The screen stands 100 px below the window's top, where a tap's place in the view
            // and in the window differ.
            val host = ComposeScreenHost(style, topPx = 100) {
                ZafiroScreen(
                    state = rememberZafiroScreenState(onRightClick = { open = true }),
                    titleBarScroll = TitleBarScrollState(),
                    onRightButtonBoundsChanged = { anchor = it },
                    rightButton = { Text("More") },
                ) {
                    val item: @androidx.compose.runtime.Composable () -> Unit = {
                        ZafiroMenuItem(title = "Rename", onClick = { renamed++; open = false })
                    }
                    // The glass style pairs with the glass popover, the Material styles with the
                    // dropdown menu.
                    if (style == ThemeStyle.LiquidGlass) {
                        LiquidPopover(expanded = open, onDismissRequest = { open = false }, anchorBounds = anchor) { item() }
                    } else {
                        MaterialDropdownMenu(expanded = open, onDismissRequest = { open = false }, anchorBounds = anchor) { item() }
                    }
                }
            }
            host.click("More")
            assertTrue(style.name, host.shows("Rename"))
            // Below the menu, where it would stand if the view's coordinates were the window's.
            val menu = host.nodeWithText("Rename").boundsInRoot
            // The point is topPx below the menu's centre, in the view's pixels; the menu closes
            // only if it places the tap in that same frame rather than shifting it by the 100 px.
            host.tap(menu.center.x, menu.center.y + 100f)
            assertFalse(style.name, host.shows("Rename"))

            host.click("More")
            host.back()
            assertFalse(style.name, host.shows("Rename"))

            host.click("More")
            // The menu must also be gone after the item is chosen, because the item's onClick sets
            // open to false.
            host.click("Rename")
            assertEquals(style.name, 1, renamed)
            assertFalse(style.name, host.shows("Rename"))
        }
    }

    @Test
    fun aDropdownMenuInAContainerNarrowerThanItStillShows() {
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            Box {
                Box(Modifier.width(60.dp)) {
                    // expanded is true from the start, so the menu has to show on the first frames
                    // without any click.
                    MaterialDropdownMenu(expanded = true, onDismissRequest = {}) { ZafiroMenuItem(title = "Rename", onClick = {}) }
                }
            }
        }
        assertTrue(host.shows("Rename"))
    }
}
