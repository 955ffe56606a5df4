package com.taldavio.tv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import java.util.Locale

/**
 * Builds the de-duplicated choices for one track type. Video tracks with a known height
 * are labelled by it, other tracks by their label or display language, falling back to
 * [unnamed] with the track's running number.
 */
private fun choices(player: Player, type: Int, unnamed: (Int) -> String): List<TrackChoice> {
  // Counts supported tracks of this type across all groups before de-duplication, so unnamed
  // tracks are numbered from 1 and a dropped duplicate still uses up its number.
  var ordinal = 0
  return player.currentTracks.groups
    .filter { it.type == type }
    .flatMap { group ->
      (0 until group.length)
        .filter { group.isTrackSupported(it) }
        .map { index ->
          ordinal++
          val format = group.getTrackFormat(index)
          // An explicit label wins over the display language.
          val lang = format.label
            ?: format.language?.let { tag ->
              Locale.forLanguageTag(tag).getDisplayLanguage(Locale.getDefault())
                .replaceFirstChar { it.uppercase() }
            }
          // A video height of 1080 gives "1080p". Equal labels collapse in distinctBy, which keeps
          // the first, so two 720p tracks show as one row.
          val label =
            if (type == C.TRACK_TYPE_VIDEO && format.height > 0) "${format.height}p"
            else lang ?: unnamed(ordinal)
          TrackChoice(label, group, index, group.isTrackSelected(index))
        }
    }
    .distinctBy { it.label }
}

/**
 * Applies an explicit selection. A [choice] without a group clears the overrides of [type];
 * for text tracks it also turns captions off.
 */
private fun select(player: Player, type: Int, choice: TrackChoice?) {
  player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().apply {
    if (choice?.group == null) {
      clearOverridesOfType(type)
      // Clearing with a null choice also re-enables the type. Only a non-null choice without a
      // group on the text type disables captions.
      setTrackTypeDisabled(type, type == C.TRACK_TYPE_TEXT && choice != null)
    } else {
      // Re-enables a type, for example captions turned off earlier by the Off row.
      setTrackTypeDisabled(type, false)
      setOverrideForType(
        TrackSelectionOverride(choice.group.mediaTrackGroup, choice.index)
      )
    }
  }.build()
}

/**
 * One of the three side panels: subtitles, audio, or settings (quality and format).
 *
 * @param fill whether the video currently fills the screen.
 * @param setFill changes the fill choice.
 * @param close called after a choice has been made.
 */
@Composable
fun PanelSheet(
  vm: TvViewModel,
  panel: TvPanel,
  fill: Boolean,
  setFill: (Boolean) -> Unit,
  close: () -> Unit
) {
  val player = vm.player
  val first = remember { FocusRequester() }
  // A freshly opened panel focuses its first row.
  LaunchedEffect(panel) { first.requestFocus() }
  // The word before the number in the "track N" text, used for unnamed tracks.
  val trackLabel = stringResource(R.string.tv_track, 0).substringBefore('0').trim()

  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    when (panel) {
      TvPanel.Settings -> PanelColumn(stringResource(R.string.tv_settings)) {
        TvText(
          stringResource(R.string.tv_quality),
          26, Modifier.padding(top = 6.du), TvColors.muted
        )
        // Sorts by height, highest first. Labels that are not "<number>p" sort as 0 and end up
        // last.
        val levels = choices(player, C.TRACK_TYPE_VIDEO) { "$trackLabel $it" }.sortedByDescending {
          it.label.removeSuffix("p").toIntOrNull() ?: 0
        }
        // Auto means there is no video override. The level rows then ignore their own selected
        // flag, so only Auto is highlighted.
        val auto = player.trackSelectionParameters.overrides
          .none { it.key.type == C.TRACK_TYPE_VIDEO }
        PanelRow(
          stringResource(R.string.tv_quality_auto),
          selected = auto, focusRequester = first,
          onClick = { select(player, C.TRACK_TYPE_VIDEO, null); close() }
        )
        levels.forEach {
          PanelRow(it.label, selected = !auto && it.selected,
            onClick = { select(player, C.TRACK_TYPE_VIDEO, it); close() })
        }
        TvText(
          stringResource(R.string.tv_format),
          26, Modifier.padding(top = 20.du), TvColors.muted
        )
        PanelRow(stringResource(R.string.tv_format_fit), selected = !fill,
          onClick = { setFill(false); close() })
        PanelRow(stringResource(R.string.tv_format_fill), selected = fill,
          onClick = { setFill(true); close() })
      }

      TvPanel.Audio -> PanelColumn(stringResource(R.string.tv_audio)) {
        val tracks = choices(player, C.TRACK_TYPE_AUDIO) { "$trackLabel $it" }
        // With no audio tracks this row takes the focus requester and only closes the panel.
        if (tracks.isEmpty()) PanelRow(stringResource(R.string.tv_none), selected = false, onClick = close, focusRequester = first)
        tracks.forEachIndexed { i, t ->
          PanelRow(t.label, selected = t.selected,
            focusRequester = if (i == 0) first else null,
            onClick = { select(player, C.TRACK_TYPE_AUDIO, t); close() })
        }
      }

      TvPanel.Subtitles -> PanelColumn(stringResource(R.string.tv_subtitles)) {
        val tracks = choices(player, C.TRACK_TYPE_TEXT) { "$trackLabel $it" }
        val disabled = player.trackSelectionParameters.disabledTrackTypes
          .contains(C.TRACK_TYPE_TEXT)
        // Off is also shown when captions are enabled but no text track is selected.
        val off = disabled || tracks.none { it.selected }
        PanelRow(stringResource(R.string.tv_off), selected = off, focusRequester = first,
          onClick = { select(player, C.TRACK_TYPE_TEXT, TrackChoice("", null, 0, false)); close() })
        tracks.forEach {
          PanelRow(it.label, selected = it.selected && !off,
            onClick = { select(player, C.TRACK_TYPE_TEXT, it); close() })
        }
      }
    }
  }
}
