package com.elsalix.uikit.infra.scrollbar

import androidx.compose.ui.unit.Density
import org.junit.Assert.assertEquals
import org.junit.Test

class LiquidScrollbarGeometryTest {

    // At density 1 the thumb's floors are 36 px (scrolling) and 18 px (pulled).
    private fun geometry(content: Float, scroll: Float = 0f, overscroll: Float = 0f, track: Float = 1000f) =
        calculateThumbGeometry(1000f, content, scroll, (content - 1000f).coerceAtLeast(0f), overscroll, track, Density(1f))

    @Test
    fun theThumbShowsTheViewportShareAndTravelsTheFreeTrack() {
        assertEquals(ThumbGeometry(375f, 250f, true), geometry(4000f, scroll = 1500f))
        // Long content stops at the 36 px floor, short content at 65 % of the track.
        assertEquals(36f, geometry(1_000_000f).lengthPx)
        assertEquals(650f, geometry(1100f).lengthPx)
        // On a 50 px track 65 % is under the floor, and the thumb stays within the track.
        assertEquals(32.5f, geometry(1_000_000f, track = 50f).lengthPx)
    }

    @Test
    fun nothingToScrollHidesTheThumbUnlessItIsPulled() {
        assertEquals(ThumbGeometry(0f, 0f, false), geometry(1000f))
        assertEquals(ThumbGeometry(0f, 0f, false), geometry(4000f, track = 0f))
        assertEquals(true, geometry(1000f, overscroll = 10f).isVisible)
    }

    @Test
    fun aPullShrinksTheThumbAgainstTheEdgeItLeaves() {
        // 0.38 px per pulled px: 250 - 38 = 212.
        assertEquals(ThumbGeometry(0f, 212f, true), geometry(4000f, scroll = 1500f, overscroll = 100f))
        assertEquals(ThumbGeometry(788f, 212f, true), geometry(4000f, scroll = 1500f, overscroll = -100f))
        assertEquals(18f, geometry(4000f, overscroll = 10_000f).lengthPx)
    }
}
