/*
 * Checks that a dialog placed inside a ZafiroScreen opens from state and closes on back or on a
 * tap on the scrim. A second test checks that back dismisses stacked dialogs one at a time. Each
 * visible flag is snapshot state read by the composition, so the test flips a flag and idles the
 * host before it asks what text is on screen. Dismissal only calls onDismissRequest, which clears
 * the flag, and the dialog leaves on a later idle.
 */
package com.elsalix.uikit.dialog

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import com.elsalix.uikit.screen.ComposeScreenHost
import com.elsalix.uikit.screen.ZafiroScreen
import com.elsalix.uikit.screen.rememberZafiroScreenState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialDialogTest {

    @Test
    fun dialogOpensAndBackOrScrimClosesIt() {
        // Material3Expressive differs only in its spring, so LiquidGlass and Material3 cover it.
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3Expressive)) {
            var open by mutableStateOf(false)
            val host = ComposeScreenHost(style) {
                ZafiroScreen(rememberZafiroScreenState(), titleBarScroll = TitleBarScrollState()) {
                    MaterialDialog(
                        visible = open,
                        onDismissRequest = { open = false },
                        title = { Text("Delete?") },
                    )
                }
            }
            // While the dialog is not visible, its title text is not on screen.
            assertFalse(host.shows("Delete?"))
            open = true
            host.idle()
            assertTrue(style.name, host.shows("Delete?"))
            // Back reaches onDismissRequest, which clears open, and that removes the title.
            host.back()
            assertFalse(style.name, host.shows("Delete?"))

            open = true
            host.idle()
            // A corner lies on the scrim, outside the centred panel.
            host.tap(5f, host.view.height - 5f)
            // The callback has already cleared open, but the title disappears only after the
            // following idle.
            assertFalse(style.name, open)
            host.idle()
            assertFalse(style.name, host.shows("Delete?"))
        }
    }

    @Test
    fun backClosesOnlyTheTopmostOfStackedDialogs() {
        // The first dialog starts visible, and the second opens over it, so the second is on top.
        var first by mutableStateOf(true)
        var second by mutableStateOf(false)
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            ZafiroScreen(rememberZafiroScreenState(), titleBarScroll = TitleBarScrollState()) {
                MaterialDialog(visible = first, onDismissRequest = { first = false }, title = { Text("First") })
                MaterialDialog(visible = second, onDismissRequest = { second = false }, title = { Text("Second") })
            }
        }
        second = true
        host.idle()
        // The first back clears only the second flag and leaves the first dialog open.
        host.back()
        assertTrue(first)
        assertFalse(second)
        // Once the second dialog is gone, back reaches the first one.
        host.back()
        assertFalse(first)
    }
}
