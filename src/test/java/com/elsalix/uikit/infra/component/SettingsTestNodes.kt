package com.elsalix.uikit.infra.component

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.elsalix.uikit.screen.ComposeScreenHost

internal fun ComposeScreenHost.descriptions(): List<String> =
    nodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

/** True when [text] sits under a node that can be clicked. */
internal fun ComposeScreenHost.isClickable(text: String): Boolean =
    generateSequence(nodeWithText(text)) { it.parent }.any { it.config.getOrNull(SemanticsActions.OnClick) != null }

/**
 * Lets [millis] pass frame by frame. Robolectric never draws the window, so a change that needs no
 * new measure of the root is only laid out, and reported to onGloballyPositioned, when each frame
 * asks for a layout.
 */
internal fun ComposeScreenHost.idleWithLayout(millis: Long) {
    repeat((millis / 16).toInt()) {
        view.requestLayout()
        idle(16)
    }
}

internal fun ComposeScreenHost.clickSwitch(state: ToggleableState) {
    nodes().first { it.config.getOrNull(SemanticsProperties.ToggleableState) == state }
        .config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Moves the [index]th slider on screen to [value], as an accessibility service would. */
internal fun ComposeScreenHost.setSlider(value: Float, index: Int = 0) {
    nodes().filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }[index]
        .config[SemanticsActions.SetProgress].action!!.invoke(value)
    idle()
}

internal fun ComposeScreenHost.editableNode(): SemanticsNode =
    nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }

internal fun ComposeScreenHost.typeText(text: String) {
    editableNode().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    idle()
}

/** A real horizontal drag of [dx] pixels at height [y], in small steps. */
internal fun ComposeScreenHost.swipe(y: Float, fromX: Float, dx: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0))
    for (i in 1..10) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, MotionEvent.ACTION_MOVE, fromX + dx * i / 10, y, 0))
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, fromX + dx, y, 0))
    idle()
}
