package com.elsalix.uikit.screen

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.elsalix.uikit.base.BaseTheme
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A ComponentActivity showing [content] under BaseTheme in [style], read through its semantics,
 * [topPx] pixels below the window's top (as below a status bar).
 */
internal class ComposeScreenHost(style: ThemeStyle, topPx: Int = 0, content: @Composable () -> Unit) {
    val activity: ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        // Frames then come only as the test advances the clock, not whenever the looper idles.
        ShadowChoreographer.setPaused(true)
        restartComposeMainDispatcher()
        val compose = ComposeView(activity).apply {
            setContent { BaseTheme(darkTheme = false, dynamicColor = false, themeStyle = style, content = content) }
        }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(View(activity), ViewGroup.LayoutParams.MATCH_PARENT, topPx)
            addView(compose, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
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

    /**
     * Draws the window through the hardware renderer, as a device does (glass needs it: the test
     * runs under @GraphicsMode(NATIVE)).
     */
    fun drawWindow(): Bitmap {
        val bitmap = Bitmap.createBitmap(view.rootView.width, view.rootView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        check(result == PixelCopy.SUCCESS) { "PixelCopy: $result" }
        return bitmap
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

/** [content] inside a ZafiroScreen, where glass controls draw over the screen's backdrop. */
@Composable
internal fun InScreen(content: @Composable () -> Unit) =
    ZafiroScreen(rememberZafiroScreenState(), titleBarScroll = remember { TitleBarScrollState() }) {
        Box(Modifier.padding(top = zafiroScreenTopPadding())) { content() }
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
