package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.control.ZafiroSlider

@Composable
private fun SettingExpandableSlotContent(
    expandableSlot: SettingExpandableSlot,
    enabled: Boolean,
) {
    // None renders nothing and takes no space.
    when (expandableSlot) {
        is SettingExpandableSlot.None -> Unit

        is SettingExpandableSlot.Slider -> {
            val isLiquid = LocalThemeStyle.current == ThemeStyle.LiquidGlass
            // Steps change the layout only under the LiquidGlass style. Other styles keep the
            // centred 8dp layout even when steps > 0.
            val hasSteps = isLiquid && expandableSlot.steps > 0

            // contentPaddingStart is applied to both sides here. Vertical padding is 12dp with
            // steps and 8dp without.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = SettingsTokens.contentPaddingStart,
                        vertical = if (hasSteps) 12.dp else 8.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = if (hasSteps) Alignment.Top else Alignment.CenterVertically,
            ) {
                // A null or blank label draws nothing, so the slider takes the whole row. When
                // hasSteps is true, the row aligns to Top and each label is centred in a fixed
                // 44dp band rather than across the full row height.
                expandableSlot.startLabel
                    ?.takeIf(String::isNotBlank)
                    ?.let { startLabel ->
                        Box(
                            modifier = if (hasSteps) Modifier.height(44.dp) else Modifier,
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Text(
                                text = startLabel,
                                modifier = Modifier.padding(end = 16.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium,
                                maxLines = 1,
                                softWrap = false,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                // weight(1f) gives the slider whatever width is left after the labels. The labels
                // are single-line and ellipsized, so they never wrap. The slider is enabled only
                // when both the card and the slot allow it.
                ZafiroSlider(
                    value = expandableSlot.value,
                    onValueChange = expandableSlot.onValueChange,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    enabled = enabled && expandableSlot.enabled,
                    valueRange = expandableSlot.valueRange,
                    steps = expandableSlot.steps,
                    onValueCommit = expandableSlot.onValueCommit,
                    onValueChangeFinished = expandableSlot.onValueChangeFinished,
                )
                expandableSlot.endLabel
                    ?.takeIf(String::isNotBlank)
                    ?.let { endLabel ->
                        Box(
                            modifier = if (hasSteps) Modifier.height(44.dp) else Modifier,
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Text(
                                text = endLabel,
                                modifier = Modifier.padding(start = 16.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium,
                                maxLines = 1,
                                softWrap = false,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
            }
        }

        is SettingExpandableSlot.Custom -> {
            // Unlike the slider row, custom content uses the separate end padding and adds bottom
            // padding. Its lambda runs inside this Column's scope.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = SettingsTokens.contentPaddingStart,
                        end = SettingsTokens.contentPaddingEnd,
                        bottom = SettingsTokens.contentPaddingBottom,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = expandableSlot.content,
            )
        }
    }
}
