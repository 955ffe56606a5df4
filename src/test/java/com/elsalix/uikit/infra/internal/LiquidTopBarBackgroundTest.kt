package com.elsalix.uikit.infra.internal

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.BaseTheme
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiquidTopBarBackgroundTest {

    @Test
    fun progressiveBlurShaderBuildsOnApi33AndUp() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            BaseTheme(darkTheme = true, dynamicColor = false) {
                LiquidTopBarBackground(
                    contentBackdrop = rememberLayerBackdrop(),
                    chromeBackdrop = rememberLayerBackdrop(),
                    chromeHeight = 96.dp,
                    buttonSlotHeight = 48.dp,
                    topInset = 24.dp,
                    barAlpha = 1f,
                )
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
