/*
 * Checks the screen-title preview in two fresh Material3 hosts: with custom = false it shows its
 * text title and first section, and with custom = true it shows its content title and a second
 * section.
 */
package com.elsalix.uikit.infra.preview

import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiquidScreenTitlePreviewTest {

    @Test
    fun previewShowsTextOrContentTitleOverItsList() {
        val text = ComposeScreenHost(ThemeStyle.Material3) { LiquidScreenTitlePreviewContent(custom = false) }
        assertTrue(text.shows("Zafiro") && text.shows("Section 1"))
        val chip = ComposeScreenHost(ThemeStyle.Material3) { LiquidScreenTitlePreviewContent(custom = true) }
        assertTrue(chip.shows("Claude Sonnet") && chip.shows("Section 2"))
    }
}
