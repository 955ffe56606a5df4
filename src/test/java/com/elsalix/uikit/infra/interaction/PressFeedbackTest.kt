package com.elsalix.uikit.infra.interaction

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.motion.springSquish
import com.elsalix.uikit.screen.restartComposeMainDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PressFeedbackTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .also {
            // As ComposeScreenHost does: frames only as the clock moves, and a dispatcher freed
            // from what an earlier test left queued.
            ShadowChoreographer.setPaused(true)
            restartComposeMainDispatcher()
        }

    // As ComposeScreenHost.idle does: state changes are announced here, and, since Robolectric
    // never draws and Compose lays out changed nodes while drawing, laid out here.
    private fun settle() {
        repeat(125) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        ((activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest).measureAndLayoutForTest()
    }

    private fun touch(view: View, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun springSquishShrinksWhilePressedAndSpringsBack() {
        val source = MutableInteractionSource()
        var coordinates: LayoutCoordinates? = null
        // Layer changes do not re-run onGloballyPositioned, so the bounds are read on demand.
        val width = { coordinates!!.boundsInRoot().width }
        activity.setContent {
            Box(
                Modifier
                    .springSquish(source, pressedScale = 0.5f)
                    .size(100.dp)
                    .onGloballyPositioned { coordinates = it }
            )
        }
        settle()
        val full = width()
        val press = PressInteraction.Press(Offset.Zero)
        source.tryEmit(press)
        settle()
        assertEquals(full / 2f, width(), 1f)
        source.tryEmit(PressInteraction.Release(press))
        settle()
        assertEquals(full, width(), 1f)
    }

    @Test
    fun interactiveHighlightFollowsThePressWithoutTakingTheClick() {
        var highlight: InteractiveHighlight? = null
        var clicks = 0
        activity.setContent {
            val scope = rememberCoroutineScope()
            val h = remember { InteractiveHighlight(scope) }.also { highlight = it }
            Box(Modifier.size(100.dp).clickable { clicks++ }.then(h.gestureModifier).then(h.modifier))
        }
        settle()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

        touch(view, MotionEvent.ACTION_DOWN, 10f)
        touch(view, MotionEvent.ACTION_MOVE, 13f)
        settle()
        assertEquals(1f, highlight!!.pressProgress, 0.01f)
        assertEquals(Offset(3f, 0f), highlight!!.offset)

        touch(view, MotionEvent.ACTION_UP, 13f)
        settle()
        assertEquals(0f, highlight!!.pressProgress, 0.01f)
        assertEquals(0f, highlight!!.offset.x, 0.01f)
        assertEquals(1, clicks)
    }

    @Test
    fun transformGrowsOnPressAndStretchesTowardTheDragWithinTheSurface() {
        val style = LiquidInteractiveStyle(4.dp, 4.dp, 0.05f, highlightEnabled = true)
        val size = Size(100f, 50f)
        val layer = GraphicsLayerScope()
        layer.applyLiquidInteractiveTransform(style, 1f, Offset.Zero, size)
        // At density 1, 4dp over a 50px height grows the surface by 8%.
        assertEquals(1.08f, layer.scaleX, 0.001f)
        assertEquals(1.08f, layer.scaleY, 0.001f)

        layer.applyLiquidInteractiveTransform(style, 1f, Offset(10_000f, 0f), size)
        assertTrue(layer.translationX > 0f && layer.translationX <= 50f)
        assertEquals(0f, layer.translationY, 0.001f)
        assertTrue(layer.scaleX > 1.08f)
        assertEquals(1.08f, layer.scaleY, 0.001f)
    }
}
