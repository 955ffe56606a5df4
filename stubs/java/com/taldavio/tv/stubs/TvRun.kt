/*
 * TvRun: starts the TV app, TvActivity, under Robolectric and lets it run in real time, as the
 * host a device would be. It is for trying the app by hand on this machine, not a test.
 *
 * - The backend is the system property taldavio.base_url; without it (or empty), TvRun starts a BackendStub
 *   on 127.0.0.1:8077 (media folder: the property taldavio.media, else a new temporary one).
 * - Each time the screen changes it prints what the screen shows: the texts of the semantics
 *   tree in order, a button without text as "(button)", and the focused one marked with ">".
 * - Words typed on standard input are the remote's keys: up, down, left, right, enter (ok),
 *   back, play (play/pause), rewind, ff (fast-forward); quit ends the run.
 */
package com.taldavio.tv.stubs

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.taldavio.tv.TvActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

object TvRun {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(TvSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

val REMOTE_KEYS = mapOf(
    "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
    "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
    "enter" to KeyEvent.KEYCODE_DPAD_CENTER, "ok" to KeyEvent.KEYCODE_DPAD_CENTER,
    "back" to KeyEvent.KEYCODE_BACK, "play" to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
    "pause" to KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "rewind" to KeyEvent.KEYCODE_MEDIA_REWIND,
    "ff" to KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "fast-forward" to KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
)

/** What the screen shows: the semantics tree's texts in order, buttons and focus marked. */
fun screenText(root: View): String {
    val out = StringBuilder()
    fun walk(node: SemanticsNode) {
        val c = node.config
        val text = (c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")
        val button = c.getOrNull(SemanticsActions.OnClick) != null
        val focused = c.getOrNull(SemanticsProperties.Focused) == true
        if (text.isNotEmpty() || button) {
            out.append(if (focused) "> " else "  ")
                .append(if (button) "(" + text.ifEmpty { "button" } + ")" else text).append('\n')
        }
        node.children.forEach(::walk)
    }
    composeRoots(root).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
    return out.toString()
}

/** The Compose views in a view tree. */
fun composeRoots(v: View): List<ViewRootForTest> =
    listOfNotNull(v as? ViewRootForTest) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty())

/** Presses and releases one of the remote's keys on the activity. */
fun press(activity: android.app.Activity, code: Int) {
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPacedAudioTrack::class, ShadowDisplaySurfaceView::class], qualifiers = "w960dp-h540dp-land-television")
class TvSession {
    @Test
    fun run() {
        if (System.getProperty("taldavio.base_url").isNullOrEmpty()) {
            val stub = BackendStub(8077, System.getProperty("taldavio.media")?.let(::File)
                ?: java.nio.file.Files.createTempDirectory("taldavio-media").toFile(), log = true)
            System.setProperty("taldavio.base_url", stub.url)
            println("Backend stand-in on ${stub.url}; clips to play: ${stub.url}/media/tone.wav, ${stub.url}/media/solid-fhd.mp4")
        }
        println("TV app against ${System.getProperty("taldavio.base_url")}. Keys: ${REMOTE_KEYS.keys.joinToString(" ")}, quit")
        val keys = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { line -> line.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.forEach(keys::put) }
        }
        StandInDecoders.install()
        val controller = Robolectric.buildActivity(TvActivity::class.java).setup()
        val activity = controller.get()
        val looper = shadowOf(Looper.getMainLooper())
        val start = System.nanoTime()
        var clock = 0L
        var shown = ""
        while (true) {
            // Robolectric's clock follows the real one.
            val now = (System.nanoTime() - start) / 1_000_000
            looper.idleFor(Duration.ofMillis(now - clock))
            clock = now
            // Robolectric draws no frames, and a frame's draw is where Compose measures and places
            // what changed in its tree (such as controls shown again): do that part of the frame here.
            composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
            keys.poll()?.let { word ->
                if (word == "quit" || word == "q") return
                val code = REMOTE_KEYS[word.lowercase()]
                if (code == null) println("? unknown key '$word'; keys: ${REMOTE_KEYS.keys.joinToString(" ")}, quit")
                else { println("key: $word"); press(activity, code) }
                looper.idle()
            }
            if (activity.isFinishing) { println("The app closed."); return }
            val screen = screenText(activity.window.decorView)
            if (screen != shown) {
                println("── screen at %d:%02d ──".format(now / 60000, now / 1000 % 60))
                print(screen)
                shown = screen
            }
            Thread.sleep(20)
        }
    }
}
