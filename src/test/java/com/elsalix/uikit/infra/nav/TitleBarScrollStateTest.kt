package com.elsalix.uikit.infra.nav

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Compose state reads Android's build properties, so this runs under Robolectric too.
@RunWith(RobolectricTestRunner::class)
class TitleBarScrollStateTest {

    @Test
    fun collapsesPastTheThreshold_andScrollBackNeverGoesBelowTheTop() {
        val state = TitleBarScrollState()
        state.addScroll(40f, thresholdPx = 50f)
        assertFalse(state.collapsed)
        state.addScroll(20f, thresholdPx = 50f)
        assertTrue(state.collapsed)
        // Scrolling back far past the top clamps at 0, so the next 60px collapse again.
        state.addScroll(-500f, thresholdPx = 50f)
        assertFalse(state.collapsed)
        state.addScroll(60f, thresholdPx = 50f)
        assertTrue(state.collapsed)
    }
}
