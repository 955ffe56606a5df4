package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

// This part of the SettingCardItem file holds a haptic selection handler and two
// composables that draw the centre text block and the trailing preview of a settings card.

// Plays a context-click haptic, then selects the selector slot.
private fun settingLeadingSlotHapticSelect(
    haptics: HapticFeedback,
    leadingSlot: SettingLeadingSlot,
) {
    // The slot must be a Selector; any other subtype throws ClassCastException, and only after the
    // haptic has already played.
    haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
    (leadingSlot as SettingLeadingSlot.Selector).onSelect()
}

/**
 * Title and summary each stop at two lines and end with an ellipsis.
 */
@Composable
private fun SettingCenterContent(
    title: String,
    summary: String?,
    enabled: Boolean,
    titleColor: Color? = null,
    summaryColor: Color? = null,
) {
    // An explicit titleColor is used as given even when disabled; only the fallback dims, to 38%
    // alpha.
    val finalTitleColor = titleColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    }
    val finalSummaryColor = summaryColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(SettingsTokens.textSpacing),
    ) {
        Text(
            text = title,
            style =
                MaterialTheme.typography.titleMedium
                    .copy(
                        fontSize = SettingsTokens.titleFontSize,
                    ),
            color = finalTitleColor,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )

        // A null, empty or whitespace-only summary draws no second Text, so the column adds no
        // spacing below the title.
        if (!summary.isNullOrBlank()) {
            Text(
                text = summary,
                modifier =
                    Modifier.padding(
                        start = SettingsTokens.summaryStartIndent,
                    ),
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.summaryFontSize,
                            lineHeight = SettingsTokens.summaryLineHeight,
                        ),
                color = finalSummaryColor,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun SettingTrailingPreviewContent(
    trailingSlot: SettingTrailingSlot,
    enabled: Boolean,
    summaryColor: Color? = null,
) {
    // This fallback matches the summary colour in SettingCenterContent, and a Preview's own
    // textColor overrides it.
    val defaultTextColor = summaryColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
    }

    // Preview with lockWidth true fills the width, so End alignment pins the text to the right
    // edge; false or null keeps it wrapped. ActionText ignores enabled and is never dimmed. Any
    // other slot type draws nothing here.
    when (trailingSlot) {
        is SettingTrailingSlot.Preview ->
            Text(
                text = trailingSlot.text,
                modifier = if (trailingSlot.lockWidth == true) Modifier.fillMaxWidth() else Modifier,
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.previewFontSize,
                        ),
                color = trailingSlot.textColor ?: defaultTextColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )

        is SettingTrailingSlot.ActionText ->
            Text(
                text = trailingSlot.text,
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.previewFontSize,
                            fontWeight = FontWeight.SemiBold,
                        ),
                color =
                    summaryColor
                        ?: MaterialTheme.colorScheme.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )

        else -> Unit
    }
}
