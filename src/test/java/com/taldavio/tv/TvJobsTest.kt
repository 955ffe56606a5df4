/*
 * Runs the TV app's jobs T1 to T8 end to end, each test on a new TvHarness that starts TvActivity
 * against a fresh BackendStub and closes both afterwards. A test acts as the phone through HTTP
 * calls to the stub, or as the remote through key presses and clicks, and then waits with until(),
 * which runs the app's clock at about the real pace, because the player, the long polls and the
 * status reports run on their own threads. advance() moves the clock on by a set time, for waits
 * on timers such as the pairing re-check, the status heartbeat and the hiding of the controls.
 */
package com.taldavio.tv

import android.view.KeyEvent
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.taldavio.tv.stubs.BackendStub
import com.taldavio.tv.stubs.ShadowDisplaySurfaceView
import com.taldavio.tv.stubs.ShadowPacedAudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T1–T8 of the TV app, each through TvActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPacedAudioTrack::class, ShadowDisplaySurfaceView::class], qualifiers = "w960dp-h540dp-land-television")
class TvJobsTest {
    /**
     * Rebuilt before each test, so no activity, view model or stub state is carried from one test
     * to the next.
     */
    private lateinit var tv: TvHarness

    @Before fun start() { tv = TvHarness() }

    @After fun end() = tv.close()

    @Test
    fun t1_pairingScreenShowsTheCodeAndHowLongItIsValid() {
        tv.until("pairing screen") { tv.phase is TvPhase.Pairing }
        val code = (tv.phase as TvPhase.Pairing).code
        tv.until("code on screen") { code in tv.screen() }
        // The stub gives a code valid for 300 s, shown as 5:00; a few seconds spent reaching this
        // line show it as 4:59 to 4:50, which the second alternative allows.
        assertTrue(tv.screen(), Regex("Code valid for (5:00|4:5\\d)").containsMatchIn(tv.screen()))
    }

    @Test
    fun t2_pairedShowsTheReadyScreenKeepingTheName() {
        tv.pair("Living")
        assertEquals(TvPhase.Ready("Living"), tv.phase)
        tv.until("ready screen") { "Taldavio TV" in tv.screen() }
    }

    @Test
    fun t3_playLoadsOncePerCommandControlSeeksPausesResumesAndStopGoesBack() {
        tv.pair()
        val at = System.currentTimeMillis()
        // The stamp is kept so the repeated play command below carries the same "at" value.
        tv.play("at" to at)
        assertEquals(tv.clip, tv.vm.player.currentMediaItem?.localConfiguration?.uri.toString())
        tv.phone("control", "control" to "seek", "positionMs" to 30_000)
        tv.until("seek") { tv.vm.player.currentPosition >= 30_000 }
        // The same play command again does not load the clip from its start.
        tv.phone("play", "url" to tv.clip, "title" to "Tone", "at" to at)
        tv.phone("control", "control" to "pause")
        tv.until("pause") { !tv.vm.player.playWhenReady }
        assertTrue(tv.vm.player.currentPosition >= 30_000)
        tv.phone("control", "control" to "resume")
        tv.until("resume") { tv.vm.player.isPlaying }
        tv.phone("stop")
        tv.until("ready") { tv.phase == TvPhase.Ready("Living") }
        // Stop must leave the player idle as well as send the screen back to Ready.
        assertEquals(Player.STATE_IDLE, tv.vm.player.playbackState)
    }

    @Test
    fun t4_unpairedWhilePollingStopsAndPairsAgainFromSequenceZero() {
        tv.pair()
        tv.play()
        tv.phone("unpair")
        tv.until("pairing screen") { tv.phase is TvPhase.Pairing }
        // Unpairing clears the stub's queue and makes the next poll answer 410, which must also
        // stop playback.
        assertEquals(Player.STATE_IDLE, tv.vm.player.playbackState)
        // The new pairing's queue starts again at 1, which only a poll from 0 hands out.
        tv.pair("Bedroom")
        // Playing again proves the poll restarted at 0: had it kept the old sequence number, the
        // new pairing's command 1 would never be handed out.
        tv.play()
    }

    @Test
    fun t5_statusReportsPlayingPausedAndIdleAndRepeatsWhilePlaying() {
        tv.pair()
        tv.play()
        tv.until("playing report") { tv.stub.statuses().lastOrNull()?.get("state") == "playing" }
        assertEquals("Tone", tv.stub.statuses().last()["title"])
        // 60000 because the stub's tone.wav is generated 60 s long.
        assertEquals("60000", tv.stub.statuses().last()["durationMs"])
        val reports = tv.stub.statuses().size
        // Five seconds of clock with nothing changing must still bring at least one more report
        // while playing.
        tv.advance(5_000)
        tv.until("heartbeat") { tv.stub.statuses().size > reports }
        tv.phone("control", "control" to "pause")
        tv.until("paused report") { tv.stub.statuses().last()["state"] == "paused" }
        tv.phone("stop")
        tv.until("idle report") { tv.stub.statuses().last()["state"] == "idle" }
    }

    @Test
    fun t6_playerScreenShowsTheMediaHidesItsControlsAndBackStepsOut() {
        tv.pair()
        tv.play("url" to tv.video)
        // On a 60 s video the remaining time in the first seconds reads as -0:59 down to -0:50,
        // hence the "-0:5" prefix; FHD follows from the 1920x1080 frame of
        // ShadowDisplaySurfaceView.
        tv.until("controls") { "Ep 1  •  1 min" in tv.screen() && "-0:5" in tv.screen() && "FHD" in tv.screen() }
        assertTrue(tv.screen(), "Tone" in tv.screen() && "0:0" in tv.screen() && "> (button)" in tv.screen())
        tv.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        tv.until("rewind to the start") { tv.vm.player.currentPosition < 1_000 }
        // Hidden controls hand the focus back to the screen.
        tv.advance(6_000)
        tv.until("controls hidden") { "> (" !in tv.screen() }
        tv.key(KeyEvent.KEYCODE_DPAD_DOWN)
        tv.until("controls shown") { "> (button)" in tv.screen() }
        // The revealed controls move the focus on from button to button.
        val focus = { tv.screen().lines().indexOfFirst { it.startsWith(">") } }
        // Index of the first screen line starting with ">", the focused button; one press right
        // must move it to the next line.
        val at = focus()
        tv.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        tv.until("focus on the next button") { focus() == at + 1 }
        tv.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        tv.until("paused") { !tv.vm.player.playWhenReady }
        tv.clickBefore("Subtitles")
        tv.until("panel") { "Off" in tv.screen() }
        // Back closes the panel first, then hides the controls, then stops. (A back that only
        // moves the focus out of a row is taken by Compose's focus system, so a step may take two.)
        back("panel closed") { "Off" !in tv.screen() }
        // The second step: this back only hides the controls, so the phase must still be Playing
        // 100 ms later.
        tv.key(KeyEvent.KEYCODE_BACK)
        tv.advance(100)
        assertTrue(tv.phase is TvPhase.Playing)
        back("ready") { tv.phase is TvPhase.Ready }
    }

    /**
     * Presses back up to twice, 100 ms apart, returning as soon as done holds; if two presses are
     * not enough it falls back to until(), failing after 10 s.
     */
    private fun back(what: String, done: () -> Boolean) {
        repeat(2) {
            tv.key(KeyEvent.KEYCODE_BACK)
            tv.advance(100)
            if (done()) return
        }
        tv.until(what, done)
    }

    @Test
    fun t7_panelsChangeTheTracksAndThePicture() {
        tv.pair()
        tv.play()
        // The player is playing a frame or so before the player screen is drawn.
        tv.until("controls") { "Subtitles" in tv.screen() }
        tv.clickBefore("Subtitles")
        tv.click("Off")
        // Choosing Off must disable the whole text track type, not just deselect one track.
        assertTrue(C.TRACK_TYPE_TEXT in tv.vm.player.trackSelectionParameters.disabledTrackTypes)
        tv.clickBefore("Audio")
        tv.click("Track 1")
        assertTrue(tv.vm.player.trackSelectionParameters.overrides.keys.any { it.type == C.TRACK_TYPE_AUDIO })
        tv.clickBefore("Settings")
        assertTrue(tv.screen(), "Auto" in tv.screen())
        tv.click("Fill")
        tv.advance(100)
        // Walks the view tree one level at a time: each step maps the level's views to all their
        // children, and ifEmpty(null) ends the sequence once a level has none.
        val view = generateSequence(listOf(tv.activity.window.decorView)) { vs ->
            vs.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<PlayerView>().first()
        // The Fill choice shows up on the PlayerView as RESIZE_MODE_ZOOM.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.resizeMode)
    }

    @Test
    fun t8_offlineBadgeWhileUnreachableAndErrorCardWhenPlaybackFails() {
        tv.pair()
        // The stub answers 404 for a file not in its media folder, so loading fails.
        tv.phone("play", "url" to "${tv.stub.url}/media/missing.wav", "title" to "Missing")
        tv.until("error card") { "Playback failed" in tv.screen() }
        tv.until("error report") { tv.stub.statuses().lastOrNull()?.get("state") == "error" }
        tv.play()
        // A later good play command must clear the error card.
        tv.until("error cleared") { "Playback failed" !in tv.screen() }
        val port = tv.stub.port
        tv.stub.stop()
        tv.until("offline badge") { "Offline" in tv.screen() }
        // A new stub on the same port brings the backend back; it starts with no TVs, and tv.stub
        // still names the stopped one.
        val back = BackendStub(port)
        try {
            // Gives the app five seconds of clock to try the backend again before waiting for the
            // badge to go.
            tv.advance(5_000)
            tv.until("badge gone") { "Offline" !in tv.screen() }
        } finally {
            // Stopped here because close() stops only tv.stub, not this second stub.
            back.stop()
        }
        assertFalse(tv.vm.state.value.offline)
    }
}
