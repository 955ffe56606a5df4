package com.taldavio.tv

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.taldavio.tv.stubs.BackendStub
import com.taldavio.tv.stubs.StandInDecoders
import com.taldavio.tv.stubs.composeRoots
import com.taldavio.tv.stubs.press
import com.taldavio.tv.stubs.screenText
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** TvActivity against a BackendStub on 127.0.0.1, with the phone's calls and the remote's keys. */
class TvHarness(val stub: BackendStub = BackendStub(pollWaitMs = 2_000)) {
    init {
        System.setProperty("taldavio.base_url", stub.url)
        StandInDecoders.install()
    }

    val controller = Robolectric.buildActivity(TvActivity::class.java).setup()
    val activity: TvActivity = controller.get()
    val vm = ViewModelProvider(activity)[TvViewModel::class.java]
    private val looper = shadowOf(Looper.getMainLooper())
    val phase get() = vm.state.value.phase
    val clip get() = "${stub.url}/media/tone.wav"
    val video get() = "${stub.url}/media/solid-fhd.mp4"

    fun screen() = screenText(activity.window.decorView)

    /** Runs the app, its clock at about the real pace, until [cond] holds (10 s at most). */
    fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "no $what; state ${vm.state.value}; screen:\n${screen()}" }
            idle(10)
            Thread.sleep(10)
        }
    }

    // Compose's own loop that sends snapshot changes out lives on the first test's main looper,
    // which Robolectric replaces between tests, so this sends them as Compose's test rules do. And
    // as they do, it lays out what changed: Robolectric draws no frames, where Compose would.
    private fun idle(ms: Long) {
        Snapshot.sendApplyNotifications()
        looper.idleFor(Duration.ofMillis(ms))
        composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
    }

    /** Moves the app's clock on by [ms], in steps that let the player's thread keep up. */
    fun advance(ms: Long) {
        repeat((ms / 20).toInt()) {
            idle(20)
            Thread.sleep(8)
        }
    }

    // Robolectric's Choreographer is paused (StandInDecoders), so what a key or click changes is
    // drawn at the next frame: each runs the clock on by one.
    fun key(code: Int) {
        press(activity, code)
        idle(FRAME_MS)
    }

    /** Clicks the button whose merged text is [label]. */
    fun click(label: String) {
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == label } == true &&
                it.config.getOrNull(SemanticsActions.OnClick) != null } ?: n.children.firstNotNullOfOrNull(::find)
        val node = checkNotNull(composeRoots(activity.window.decorView).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) }) { "no button $label in:\n${screen()}" }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle(FRAME_MS)
    }

    /** Clicks the button just before the text [label], such as a labelled icon button. */
    fun clickBefore(label: String) {
        var last: SemanticsNode? = null
        fun find(n: SemanticsNode): SemanticsNode? {
            if (n.config.getOrNull(SemanticsActions.OnClick) != null) last = n
            else if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true) return last
            return n.children.firstNotNullOfOrNull(::find)
        }
        val node = checkNotNull(composeRoots(activity.window.decorView).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) }) { "no $label in:\n${screen()}" }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle(FRAME_MS)
    }

    fun phone(action: String, vararg params: Pair<String, Any>) = phone(stub, action, *params)

    fun pair(name: String = "Living") {
        until("pairing screen") { phase is TvPhase.Pairing }
        phone("pair", "code" to (phase as TvPhase.Pairing).code, "name" to name)
        // The TV asks again every 3 s.
        advance(3_000)
        until("ready screen") { phase is TvPhase.Ready }
    }

    fun play(vararg params: Pair<String, Any>) {
        phone("play", "url" to clip, "title" to "Tone", "subtitle" to "Ep 1", *params)
        until("playback") { vm.player.isPlaying }
    }

    fun close() {
        controller.pause().stop().destroy()
        stub.stop()
        // Compose's main dispatcher is shared by the tests: it must not be left with a dispatch
        // that Robolectric drops when it clears the looper for the next test.
        idle(100)
    }
}

private const val FRAME_MS = 20L

/** A phone's call to the backend, e.g. phone(stub, "play", "url" to clip). */
fun phone(stub: BackendStub, action: String, vararg params: Pair<String, Any>): String {
    val c = URL("${stub.url}/phone/$action").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { out ->
        out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray())
    }
    return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
}
