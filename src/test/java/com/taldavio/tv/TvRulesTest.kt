/*
 * Checks two view-model rules through the running app: a play command older than its age limit is
 * dropped only when it arrives on the first poll after pairing, and URLs flagged live or ending in
 * .m3u8, in any case, load as HLS. Each test pairs through TvHarness and sends phone commands to
 * the stub, then waits on the view model's state.
 */
package com.taldavio.tv

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import com.taldavio.tv.stubs.ShadowPacedAudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The view model's rules that T3 rests on, through TvActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPacedAudioTrack::class], qualifiers = "w960dp-h540dp-land-television")
class TvRulesTest {
    private lateinit var tv: TvHarness

    @Before fun start() { tv = TvHarness() }

    @After fun end() = tv.close()

    @Test
    fun aStaleCommandIsSkippedOnlyOnTheFirstPollAfterPairing() {
        tv.pair()
        val loaded = mutableListOf<String>()
        // Records each loaded item's URI, so a skipped command leaves no entry.
        tv.vm.player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                item?.let { loaded += it.localConfiguration!!.uri.toString() }
            }
        })
        // Eleven minutes (660,000 ms) in the past; both commands share this age and differ only by
        // 1 ms.
        val old = System.currentTimeMillis() - 11 * 60_000
        tv.phone("play", "url" to tv.video, "title" to "First", "at" to old)
        // The stub hands out one command per poll, so First comes on the first poll and is
        // skipped, while Second, just as old, comes on the next and is played.
        tv.phone("play", "url" to tv.clip, "title" to "Second", "at" to old + 1)
        tv.until("second command") { tv.vm.state.value.media?.title == "Second" }
        assertEquals(listOf(tv.clip), loaded)
    }

    @Test
    fun m3u8AndLiveUrlsPlayAsHlsAndLiveIgnoresTheStart() {
        tv.pair()
        // No extension in this URL, so only the live flag can choose HLS; startMs 20000 must be
        // ignored, leaving the position at 0.
        tv.phone("play", "url" to "${tv.stub.url}/live/news", "title" to "News", "live" to true, "startMs" to 20_000)
        tv.until("live") { tv.vm.state.value.media?.title == "News" }
        assertEquals(MimeTypes.APPLICATION_M3U8, tv.vm.player.currentMediaItem?.localConfiguration?.mimeType)
        assertEquals(0L, tv.vm.player.currentPosition)
        // An upper-case extension, so the .m3u8 check must not depend on case.
        tv.phone("play", "url" to "${tv.stub.url}/media/show.M3U8", "title" to "Show")
        tv.until("show") { tv.vm.state.value.media?.title == "Show" }
        assertEquals(MimeTypes.APPLICATION_M3U8, tv.vm.player.currentMediaItem?.localConfiguration?.mimeType)
    }
}
