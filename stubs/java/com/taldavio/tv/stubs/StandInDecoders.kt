/*
 * StandInDecoders: a stand-in for the device's video decoder, for runs and tests under Robolectric
 * only. Robolectric lists no codecs, so a player finds no decoder for a video track. install()
 * lists an H.264 decoder (Robolectric's ShadowMediaCodecList) and gives it a codec
 * (ShadowMediaCodec) that hands each sample back as its frame: no picture, but the output format
 * is the stream's own, with its width and height, so the player reports the video size and plays
 * the video at its pace; install() also pauses Robolectric's Choreographer, which would otherwise
 * run the clock ahead of the app while a video plays. Robolectric resets all three after each
 * test: install() in each one, before the player starts.
 */
package com.taldavio.tv.stubs

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object StandInDecoders {
    private const val AVC = "stand-in.avc.decoder"

    fun install() {
        // A video player asks the display for each frame's vsync on a thread of its own; unpaused,
        // Robolectric's Choreographer moves the clock on at each such request, running it far ahead
        // of the app. Paused, vsyncs come as the clock moves.
        ShadowChoreographer.setPaused(true)
        ShadowMediaCodec.addDecoder(AVC, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) })
        val levels = intArrayOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel52 } }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(AVC).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
                    .setProfileLevels(levels.toTypedArray())
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build(),
            ).build(),
        )
    }
}
