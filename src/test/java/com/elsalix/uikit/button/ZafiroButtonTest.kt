/*
 * Exercises the buttons through a ComposeScreenHost. It checks the clicks in two styles, the tonal
 * button's loading state, a disabled glass button, and the expressive press squish, which it
 * measures through semantics bounds.
 */
package com.elsalix.uikit.button

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import com.elsalix.uikit.screen.InScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZafiroButtonTest {

    @Test
    fun eachButtonDrawsOnTheScreenFiresItsClickAndTheTonalOneShowsLoading() {
        // Each style gets a fresh host, clicks list and loading flag, so one style's results
        // cannot leak into the other's.
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3)) {
            val clicks = mutableListOf<String>()
            // loading is snapshot state, so setting it later recomposes the tonal button inside
            // the host.
            var loading by mutableStateOf(false)
            val host = ComposeScreenHost(style) {
                InScreen {
                    Column {
                        ZafiroButton("Save", onClick = { clicks += "save" })
                        ZafiroTonalButton("Later", onClick = { clicks += "later" }, isLoading = loading)
                        ZafiroTopBarButton(onClick = { clicks += "top" }) { Icon(Icons.Filled.Menu, "Menu") }
                        ZafiroActionButton(onClick = { clicks += "action" }) { Icon(Icons.Filled.Add, "Add") }
                    }
                }
            }
            host.drawWindow()
            host.click("Save")
            host.click("Later")
            // The icon-only buttons are found by their icon's description. clickDescription then
            // walks up to the nearest clickable ancestor.
            host.clickDescription("Menu")
            host.clickDescription("Add")
            // The clicks must arrive in call order, and the message names the failing style.
            assertEquals("$style", listOf("save", "later", "top", "action"), clicks)

            loading = true
            host.idle()
            // While loading, the label "Later" is gone, and some node reports indeterminate
            // progress in its place.
            assertFalse("$style", host.shows("Later"))
            assertTrue("$style", host.nodes().any {
                it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate
            })
        }
    }

    @Test
    fun aDisabledGlassButtonTakesTheTapButNeverCallsOnClick() {
        var clicks = 0
        val host = ComposeScreenHost(ThemeStyle.LiquidGlass) {
            ZafiroActionButton(onClick = { clicks++ }, enabled = false) { Icon(Icons.Filled.Add, "Add") }
        }
        // The tap reaches an OnClick action on the node, yet the counter must stay 0.
        host.clickDescription("Add")
        assertEquals(0, clicks)
    }

    @Test
    fun anExpressiveButtonSquishesWhilePressedAndSpringsBack() {
        val host = ComposeScreenHost(ThemeStyle.Material3Expressive) { ZafiroButton("Save", onClick = {}) }
        // This is recomputed on each call from the clickable ancestor of the label. Its
        // boundsInRoot includes the graphics-layer scale, so the squish shows up in it.
        val bounds = {
            generateSequence(host.nodeWithText("Save")) { it.parent }
                .first { it.config.getOrNull(SemanticsActions.OnClick) != null }.boundsInRoot
        }
        val full = bounds()
        // A zero-length drag with release = false holds a press at the centre, and drag then idles
        // 200 ms so the spring can move.
        host.drag(full.center.x, full.center.y, 0f, release = false)
        // While held, the button must be at least 2% narrower than at rest.
        assertTrue(bounds().width < full.width * 0.98f)
        host.lift(full.center.x, full.center.y)
        // After the lift, the width must return to within 1px of the original.
        assertEquals(full.width, bounds().width, 1f)
    }
}
