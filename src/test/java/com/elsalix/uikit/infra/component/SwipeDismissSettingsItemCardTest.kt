/*
 * Checks a swipe-to-dismiss card with real touch sequences, and separately checks the rule that
 * picks a drag axis. Each swipe starts at 80% of the view width on the card's row and moves left.
 * Both callbacks only count their calls, so the pairs show which one fired.
 */
package com.elsalix.uikit.infra.component

import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwipeDismissSettingsItemCardTest {

    @Test
    fun swipePastTheThresholdDismissesAndATapClicks() {
        var dismissed = 0
        var clicked = 0
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            SwipeDismissSettingsItemCard("Mail", onClick = { clicked++ }, onDismissRequest = { dismissed++ })
        }
        val y = host.nodeWithText("Mail").boundsInRoot.center.y
        // Starting right of centre leaves room for a long leftward swipe.
        val startX = host.view.width * 0.8f
        val dp = host.view.resources.displayMetrics.density
        // Past the touch slop but short of the 40dp threshold, the card springs back.
        host.swipe(y, startX, -30 * dp)
        assertEquals(0 to 0, dismissed to clicked)
        // 120 dp is well past the 40 dp threshold, so the card dismisses and no click is
        // registered.
        host.swipe(y, startX, -120 * dp)
        assertEquals(1 to 0, dismissed to clicked)
        host.click("Mail")
        assertEquals(1, clicked)
    }

    @Test
    fun dragAxisNeedsOneAxisAFifthLongerThanTheOther() {
        // 12 against 10 is exactly a fifth longer and stays undecided, so one axis must exceed
        // that ratio. 13 against 10 does exceed it, whatever its sign.
        assertEquals(DragAxis.Undecided, resolveDragAxis(12f, 10f))
        assertEquals(DragAxis.Horizontal, resolveDragAxis(-13f, 10f))
        assertEquals(DragAxis.Vertical, resolveDragAxis(1f, -5f))
        // With no movement at all, the axis stays undecided.
        assertEquals(DragAxis.Undecided, resolveDragAxis(0f, 0f))
    }
}
