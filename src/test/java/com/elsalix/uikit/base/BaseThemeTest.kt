/*
 * Checks under Robolectric that BaseTheme passes its style, dark flag and colour scheme down
 * through composition locals. It also checks that a nested BaseTheme with no style keeps the outer
 * style while applying its own dark flag.
 */
package com.elsalix.uikit.base

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseThemeTest {

    @Test
    fun providesStyleDarkModeAndColourScheme_andKeepsAnOuterStyle() {
        // The test needs a real activity so that setContent has a window to compose into.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The composition writes these captures, and the test reads them only after the main
        // looper has run.
        var style: ThemeStyle? = null
        var dark: Boolean? = null
        var background = Color.Unspecified
        var nestedStyle: ThemeStyle? = null
        var nestedDark: Boolean? = null
        activity.setContent {
            BaseTheme(darkTheme = true, dynamicColor = false, themeStyle = ThemeStyle.Material3Expressive) {
                style = LocalThemeStyle.current
                dark = LocalAppDarkTheme.current
                background = MaterialTheme.colorScheme.background
                // Without a style argument BaseTheme keeps the one provided around it.
                BaseTheme(darkTheme = false, dynamicColor = false) {
                    nestedStyle = LocalThemeStyle.current
                    nestedDark = LocalAppDarkTheme.current
                }
            }
        }
        // Composition is scheduled on the main looper, so the looper must drain before any capture
        // is filled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ThemeStyle.Material3Expressive, style)
        assertEquals(true, dark)
        // With dynamic colour off, the dark scheme's background equals the stock darkColorScheme
        // one.
        assertEquals(darkColorScheme().background, background)
        assertEquals(ThemeStyle.Material3Expressive, nestedStyle)
        // The inner theme's own darkTheme = false wins over the outer true.
        assertEquals(false, nestedDark)
    }
}
