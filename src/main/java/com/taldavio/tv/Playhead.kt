package com.taldavio.tv

/**
 * One reading of the player: position and duration in ms (duration 0 while unknown), whether it
 * plays or buffers, and the video's height in pixels (0 without video).
 */
data class Playhead(
    val position: Long,
    val duration: Long,
    val playing: Boolean,
    val buffering: Boolean,
    val height: Int,
)
