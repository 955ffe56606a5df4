/*
 * Composes the light-surface settings gallery under the LiquidGlass style, and the screen-title
 * preview in its plain and custom forms under Material3. It then checks through each host's
 * semantics that the expected labels appear. Each ComposeScreenHost builds its own activity, so
 * the three hosts do not affect each other.
 */
package com.elsalix.uikit.infra.component.settings.item.preview

import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.preview.LiquidScreenTitlePreviewContent
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingCardItemPreviewTest {

    // The gallery runs in the default LiquidGlass style, with the liquid switches and sliders.
    @Test
    fun previewsComposeAndShow() {
        val gallery = ComposeScreenHost(ThemeStyle.LiquidGlass) { lightSurfaceGalleryContent() }
        // Each label is passed as the assertion message, so a failure names the entry that is
        // missing.
        for (text in listOf("About Project", "Auto Compaction", "模型提供商", "Auto compaction threshold", "Proxy")) {
            assertTrue(text, gallery.shows(text))
        }
        val plain = ComposeScreenHost(ThemeStyle.Material3) { LiquidScreenTitlePreviewContent(custom = false) }
        assertTrue(plain.shows("Zafiro"))
        assertTrue(plain.shows("Section 1"))
        val custom = ComposeScreenHost(ThemeStyle.Material3) { LiquidScreenTitlePreviewContent(custom = true) }
        assertTrue(custom.shows("Claude Sonnet"))
    }
}
