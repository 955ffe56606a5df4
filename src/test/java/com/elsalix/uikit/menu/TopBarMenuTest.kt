package com.elsalix.uikit.menu

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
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
        for (style in ThemeStyle.entries) {
            var open by mutableStateOf(false)
            var anchor by mutableStateOf<Rect?>(null)
            var renamed = 0
            val host = ComposeScreenHost(style) {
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
            host.tap(5f, host.view.height - 5f)
            assertFalse(style.name, host.shows("Rename"))

            host.click("More")
            host.back()
            assertFalse(style.name, host.shows("Rename"))

            host.click("More")
            host.click("Rename")
            assertEquals(style.name, 1, renamed)
            assertFalse(style.name, host.shows("Rename"))
        }
    }
}
