/*
 * ShadowPacedAudioTrack: a stand-in for the device's audio output, for runs and tests under
 * Robolectric only. Robolectric's own ShadowAudioTrack counts every written frame as played at
 * once, so a player would run through a clip as fast as it loads. This one plays at the sample
 * rate on Robolectric's clock: the playback head moves only while the track plays and the clock
 * advances, and a non-blocking write takes no more than the track's buffer has room for.
 * Use it with @Config(shadows = [ShadowPacedAudioTrack::class]).
 */
package com.taldavio.tv.stubs

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class ShadowPacedAudioTrack : ShadowAudioTrack() {

    @RealObject
    private lateinit var real: AudioTrack

    private var written = 0L   // frames
    private var played = 0L    // frames played before the current run
    private var since = -1L    // clock (ms) when the current run started; -1 while not playing

    private fun head(): Long {
        val running = if (since < 0) 0 else (SystemClock.elapsedRealtime() - since) * real.sampleRate / 1000
        return minOf(written, played + running)
    }

    private fun frameBytes(): Int = real.channelCount * when (real.audioFormat) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
        AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
        else -> 2
    }

    // Room in the buffer, in bytes; a blocking write would wait for the room, so it takes all.
    private fun take(size: Int, blocking: Boolean): Int {
        val room = (maxOf(native_get_buffer_size_frames(), real.sampleRate / 10) - (written - head())) * frameBytes()
        val n = if (blocking) size else minOf(size.toLong(), maxOf(room, 0)).toInt() / frameBytes() * frameBytes()
        written += n / frameBytes()
        return n
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = head().toInt()

    @Implementation
    protected fun native_start() {
        if (since < 0) since = SystemClock.elapsedRealtime()
    }

    @Implementation
    protected fun native_pause() {
        played = head()
        since = -1
    }

    @Implementation
    override fun flush() {
        super.flush()
        written = 0
        played = 0
        if (since >= 0) since = SystemClock.elapsedRealtime()
    }

    @Implementation
    override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int =
        take(sizeInBytes, isBlocking)

    @Implementation
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int =
        take(sizeInBytes, blocking)

    @Implementation
    override fun native_write_native_bytes(audioData: Any, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int =
        take(sizeInBytes, blocking)
}
