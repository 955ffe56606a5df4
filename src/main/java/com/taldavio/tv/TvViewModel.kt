/*
 * Runs the TV screen. A single coroutine first pairs with the server and then polls it for
 * commands. A second coroutine re-reports playback every STATUS_MS while the phase is Playing.
 * Commands either stop playback or load media into the shared ExoPlayer and then apply seek, pause
 * or resume. Player callbacks, stop and the heartbeat all call report, which works out a status
 * string and sends it from its own coroutine. Network errors set offline and the loop retries
 * after RETRY_MS.
 */
package com.taldavio.tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val PAIR_POLL_MS = 3_000L
private const val STATUS_MS = 5_000L
private const val RETRY_MS = 5_000L
/**
 * Ten minutes. On the first poll after start or re-pairing, any command older than this is not
 * applied.
 */
private const val STALE_MS = 10 * 60 * 1000L

/**
 * Owns the two things that must outlive an Activity rebuild: the paired state +
 * poll loop, and the ExoPlayer.
 */
class TvViewModel(app: Application) : AndroidViewModel(app) {

    private val api = TvApi(app)

    /**
     * Every change goes through update, so concurrent writers each change only their own fields on
     * the latest value.
     */
    private val _state = MutableStateFlow(TvState())
    val state: StateFlow<TvState> = _state.asStateFlow()

    // HTTP source with a fixed user agent, redirects across protocols and longer timeouts.
    val player: ExoPlayer = ExoPlayer.Builder(app)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(
                DefaultHttpDataSource.Factory()
                    .setUserAgent("TaldavioTV/1.0 (Android TV)")
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15_000)
                    .setReadTimeoutMs(20_000)
            )
        )
        .build()

    /**
     * Cursor passed to poll. It is reset to 0 when the screen is unpaired.
     */
    private var seq = 0L
    /**
     * Last paired name, which stop reuses to rebuild Ready without a request.
     */
    private var screenName = ""
    /**
     * Handle of the pair-then-listen coroutine, so start can cancel an earlier one first.
     */
    private var loop: Job? = null

    init {
        player.addListener(object : Player.Listener {
            // error stays true until playback actually resumes, or until load or stop clears it.
            override fun onPlayerError(error: PlaybackException) {
                _state.update { it.copy(error = true) }
                report()
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) _state.update { it.copy(error = false) }
                report()
            }
        })
        start()
        // Heartbeat: re-report the playback status every 5 s while playing.
        viewModelScope.launch {
            while (isActive) {
                delay(STATUS_MS)
                if (_state.value.phase is TvPhase.Playing) report()
            }
        }
    }

    private fun start() {
        loop?.cancel()
        // pair returns only once the server reports the screen as paired, so listen never starts
        // before that.
        loop = viewModelScope.launch {
            pair()
            listen()
        }
    }

    private suspend fun pair() {
        while (true) {
            try {
                val p = api.me()
                // Any successful reply clears offline, even while the screen is still unpaired.
                _state.update { it.copy(offline = false) }
                if (p.paired) {
                    screenName = p.name
                    _state.update { it.copy(phase = TvPhase.Ready(p.name)) }
                    return
                }
                // expiresIn is in seconds. For example, 300 becomes an absolute deadline of now +
                // 300000 ms.
                _state.update { it.copy(phase = TvPhase.Pairing(p.code, System.currentTimeMillis() + p.expiresIn * 1000L)) }
                delay(PAIR_POLL_MS)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(offline = true) }
                delay(RETRY_MS)
            }
        }
    }

    private suspend fun listen() {
        // True only for the first poll after start or re-pairing, and used to gate the age check.
        var initial = true
        while (true) {
            try {
                val (next, cmd) = api.poll(seq)
                _state.update { it.copy(offline = false) }
                // On the first poll, a command whose at is 15 minutes old is skipped because
                // 900000 > 600000. Later polls apply a command of any age.
                if (cmd != null && (!initial || System.currentTimeMillis() - cmd.at <= STALE_MS)) {
                    apply(cmd)
                }
                // The cursor advances whether or not the command was applied.
                seq = next
                initial = false
            } catch (e: CancellationException) {
                throw e
            } catch (e: TvUnpaired) {
                // Unpaired — loop back to pairing.
                stop()
                // After stop resets playback, the cursor restarts and pair blocks until the screen
                // is paired again. The age check is then re-armed.
                seq = 0
                pair()
                initial = true
            } catch (e: Exception) {
                _state.update { it.copy(offline = true) }
                delay(RETRY_MS)
            }
        }
    }

    private fun apply(c: TvCommand) {
        // stop takes priority. A play command loads media only when its at differs from the
        // current media's at, so a repeated play only reapplies its control.
        if (c.action == "stop") { stop(); return }

        // Play once per command.
        if (c.action == "play" && _state.value.media?.at != c.at) load(c)

        // This runs after any load, so a play command that also carries seek jumps within the new
        // item. Any other control value does nothing.
        when (c.control) {
            "seek" -> player.seekTo(c.positionMs)
            "pause" -> player.pause()
            "resume" -> player.play()
        }
    }

    private fun load(c: TvCommand) {
        // Treat .m3u8 and /live/ URLs as HLS.
        val isHls = c.url.contains(".m3u8", true) || c.url.contains("/live/")
        // An explicit MIME type marks as HLS any /live/ URL that has no .m3u8 extension.
        val item = MediaItem.Builder().setUri(c.url).apply {
            if (isHls) setMimeType("application/x-mpegURL")
        }.build()
        // Live streams ignore the start position.
        player.setMediaItem(item, if (c.live) 0 else c.startMs)
        player.prepare()
        player.play()
        // The stored command is later used for the at comparison and for the reported title.
        _state.update { it.copy(phase = TvPhase.Playing, media = c, error = false) }
    }

    /**
     * Public so the UI can also stop playback. It clears media, returns to Ready with the
     * remembered name, and reports idle.
     */
    fun stop() {
        player.stop()
        player.clearMediaItems()
        _state.update { it.copy(phase = TvPhase.Ready(screenName), media = null, error = false) }
        report()
    }

    fun skip(seconds: Int) {
        // Does nothing for live media or while the duration is not positive. For example, at 5000
        // ms, skip(-10) gives -5000, which is coerced to 0.
        if (_state.value.media?.live == true || player.duration <= 0) return
        player.seekTo((player.currentPosition + seconds * 1000L).coerceIn(0, player.duration))
    }

    fun togglePause() { if (player.isPlaying) player.pause() else player.play() }

    private fun report() {
        // Order matters. Without media the status is idle even if error is set, and error takes
        // priority over buffering.
        val st = when {
            _state.value.media == null -> "idle"
            _state.value.error -> "error"
            player.playbackState == Player.STATE_BUFFERING -> "loading"
            player.isPlaying -> "playing"
            else -> "paused"
        }
        val pos = player.currentPosition
        // A duration that is not positive is sent as 0.
        val dur = if (player.duration > 0) player.duration else 0L
        val title = _state.value.media?.title.orEmpty()
        // Sent from its own coroutine, so report returns without waiting for the request.
        viewModelScope.launch { api.status(st, pos, dur, title) }
    }

    override fun onCleared() {
        // The player must be released here because the ViewModel owns it. viewModelScope cancels
        // the loops itself.
        player.release()
    }
}
