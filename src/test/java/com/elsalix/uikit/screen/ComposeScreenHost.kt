package com.elsalix.uikit.screen

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elsalix.uikit.base.BaseTheme
import com.elsalix.uikit.base.ThemeStyle
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A ComponentActivity showing [content] under BaseTheme in [style], read through its semantics.
 */
internal class ComposeScreenHost(style: ThemeStyle, content: @Composable () -> Unit) {
    val activity: ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        // Frames then come only as the test advances the clock, not whenever the looper idles.
        ShadowChoreographer.setPaused(true)
        restartComposeMainDispatcher()
        activity.setContent {
            BaseTheme(darkTheme = false, dynamicColor = false, themeStyle = style, content = content)
        }
        idle()
    }

    val view: View get() = findRoot(activity.window.decorView)!!

    private fun findRoot(v: View): View? =
        if (v is ViewRootForTest) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findRoot(g.getChildAt(it)) } }

    /**
     * Advances time frame by frame. Robolectric never draws, and a Compose view measures pending
     * nodes (and composes subcomposed content) only while drawing, so each frame measures here.
     * State written by the test is announced here too: Compose's own announcer runs on the main
     * looper of the first test only.
     */
    fun idle(millis: Long = 1500) {
        repeat((millis / 16).toInt()) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            (view as ViewRootForTest).measureAndLayoutForTest()
        }
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        walk((view as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    fun texts(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun shows(text: String) = text in texts()

    fun nodeWithText(text: String): SemanticsNode = nodes().first { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
    }

    /** Clicks the nearest clickable node holding [text], through its OnClick action. */
    fun click(text: String) {
        var node: SemanticsNode? = nodeWithText(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** A real down/up pair at ([x], [y]) in the compose view's pixels. */
    fun tap(x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}

/**
 * Compose's main-thread dispatcher is one per process. A test that ends with work queued on it
 * leaves it believing a dispatch is already posted (Robolectric drops the queue between
 * tests), and every later test then stalls; clearing those flags and posting again restarts
 * the leftover work.
 */
internal fun restartComposeMainDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
        AndroidUiDispatcher::class.java.getDeclaredField(flag)
            .apply { isAccessible = true }
            .setBoolean(dispatcher, false)
    }
    dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
}
