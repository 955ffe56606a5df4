/*
 * Checks that TvText ignores the user's font scale. The same TvText is laid out once under the
 * host's density and once under a Density with the same pixel density but fontScale 1.5, and the
 * two heights must match within half a pixel.
 */
package com.taldavio.tv

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvDesignTest {

    @Test
    fun tvTextKeepsItsSizeWhateverTheUsersFontScale() {
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            Column {
                TvText("Code", 40)
                // Reads the current density so that only the font scale changes in the Density
                // provided below.
                val density = LocalDensity.current.density
                CompositionLocalProvider(LocalDensity provides Density(density, fontScale = 1.5f)) {
                    TvText("Code at 1.5", 40)
                }
            }
        }
        assertEquals(host.nodeWithText("Code").boundsInRoot.height, host.nodeWithText("Code at 1.5").boundsInRoot.height, 0.5f)
    }
}
