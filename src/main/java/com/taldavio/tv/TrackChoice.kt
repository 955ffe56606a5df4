package com.taldavio.tv

import androidx.media3.common.Tracks

/**
 * One row of a track panel: its label, the track's group and index in it, and whether the player
 * has it selected. A null group is a row without a track, such as the subtitles' Off.
 */
data class TrackChoice(
    val label: String,
    val group: Tracks.Group?,
    val index: Int,
    val selected: Boolean,
)
