/*
 * Checks the glass presets in two ways. The first test applies a preset's effects, highlight and
 * shadow through the backdrop library's drawBackdrop on a real activity. It captures the
 * RenderEffect left on the effects scope after applyEffects and asserts that one was built. The
 * second test compares the highlights and shadows of several presets against fixed expected
 * values.
 */
package com.elsalix.uikit.infra

import android.graphics.RenderEffect
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.kyant.backdrop.drawBackdrop
import androidx.compose.ui.graphics.Color
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.Shadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiquidGlassStyleTest {

    @Test
    fun presetEffectsApplyOnABackdropSurface() {
        // setup() takes the activity through its lifecycle so that setContent attaches to a live
        // window.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The variable is written only from inside the effects lambda, so it stays null unless the
        // backdrop runs its effects.
        var effect: RenderEffect? = null
        activity.setContent {
            Box(
                Modifier
                    .size(48.dp)
                    .drawBackdrop(
                        backdrop = emptyBackdrop(),
                        shape = { CircleShape },
                        effects = {
                            LiquidGlassPresets.button.applyEffects(this, true)
                            effect = renderEffect
                        },
                        highlight = { LiquidGlassPresets.button.highlight(true) },
                        shadow = { LiquidGlassPresets.button.shadow(true) },
                    )
            )
        }
        // Running the queued main-looper work lets the composition and the backdrop's effects
        // lambda execute before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(effect)
    }

    @Test
    fun highlightAndShadowFallBackToTheStyleValuesUnlessThePresetSetsItsOwn() {
        // Popover supplies its own ambient highlight, while button without the flag returns
        // Highlight.Default.
        assertEquals(Highlight.Ambient.copy(alpha = 0.4f), LiquidGlassPresets.Popover.highlight(false))
        assertEquals(Highlight.Default, LiquidGlassPresets.button.highlight(false))
        assertEquals(
            Shadow(radius = 20.dp, color = Color.Black.copy(alpha = 0.08f)),
            LiquidGlassPresets.Popover.shadow(true)
        )
        // TextField supplies no shadow of its own here and returns Shadow.Default.
        assertEquals(Shadow.Default, LiquidGlassPresets.TextField.shadow(true))
    }
}
