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
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZafiroButtonTest {

    @Test
    fun eachButtonFiresItsClickAndTheTonalOneShowsLoadingInEveryStyle() {
        for (style in ThemeStyle.entries) {
            val clicks = mutableListOf<String>()
            var loading by mutableStateOf(false)
            val host = ComposeScreenHost(style) {
                Column {
                    ZafiroButton("Save", onClick = { clicks += "save" })
                    ZafiroTonalButton("Later", onClick = { clicks += "later" }, isLoading = loading)
                    ZafiroTopBarButton(onClick = { clicks += "top" }) { Icon(Icons.Filled.Menu, "Menu") }
                    ZafiroActionButton(onClick = { clicks += "action" }) { Icon(Icons.Filled.Add, "Add") }
                }
            }
            host.click("Save")
            host.click("Later")
            host.clickDescription("Menu")
            host.clickDescription("Add")
            assertEquals("$style", listOf("save", "later", "top", "action"), clicks)

            loading = true
            host.idle()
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
        host.clickDescription("Add")
        assertEquals(0, clicks)
    }
}
