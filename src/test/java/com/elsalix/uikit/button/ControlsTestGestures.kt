package com.elsalix.uikit.button

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elsalix.uikit.screen.ComposeScreenHost

internal val ComposeScreenHost.density: Float get() = view.resources.displayMetrics.density

internal fun ComposeScreenHost.nodeWithDescription(description: String): SemanticsNode? = nodes().firstOrNull {
    description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
}

/** Clicks the nearest clickable node around the one described as [description]. */
internal fun ComposeScreenHost.clickDescription(description: String) {
    generateSequence(nodeWithDescription(description)) { it.parent }
        .first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        .config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/**
 * A real drag by ([dx], [dy]) from ([x], [y]) in ten 16 ms steps; [release] lifts the finger at the
 * end, else the pointer stays down.
 */
internal fun ComposeScreenHost.drag(x: Float, y: Float, dx: Float, dy: Float = 0f, release: Boolean = true) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    for (i in 1..10) {
        view.dispatchTouchEvent(
            MotionEvent.obtain(t, t + i * 16L, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0)
        )
    }
    if (release) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }
    idle(200)
}

/** Lifts a finger left down by [drag] at ([x], [y]). */
internal fun ComposeScreenHost.lift(x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    idle()
}
