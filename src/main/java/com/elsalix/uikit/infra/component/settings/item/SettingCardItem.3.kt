package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

@Composable
fun SettingHeaderRowLayout(
    leadingSlot: SettingLeadingSlot,
    title: String,
    summary: String?,
    trailingSlot: SettingTrailingSlot,
    animatedChevronRotation: Float = 0f,
    enabled: Boolean = true,
    titleColor: Color? = null,
    summaryColor: Color? = null,
    onCardClick: (() -> Unit)? = null,
    onTrailingBoundsChanged: ((Rect?) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Converted once per density so the measure policy works in whole pixels.
    val gutterPx = with(density) { SettingsTokens.slotGutter.roundToPx() }
    // All three are root coordinates. A change to any of them restarts the effect below.
    var rowBounds by remember { mutableStateOf<Rect?>(null) }
    var previewBounds by remember { mutableStateOf<Rect?>(null) }
    var actionBounds by remember { mutableStateOf<Rect?>(null) }

    // Reports the touch area of the trailing action, stretched to the row's padding.
    LaunchedEffect(rowBounds, previewBounds, actionBounds, trailingSlot) {
        // With no listener, none of the geometry is worth computing.
        if (onTrailingBoundsChanged == null) return@LaunchedEffect

        // Only a clickable ActionText or a Toggle with a callback counts. A Chevron reports null
        // even when onCardClick is set.
        val hasAction = when (trailingSlot) {
            is SettingTrailingSlot.ActionText -> trailingSlot.onClick != null
            is SettingTrailingSlot.Toggle -> trailingSlot.onCheckedChange != null
            else -> false
        }
        if (!hasAction) {
            onTrailingBoundsChanged(null)
            return@LaunchedEffect
        }

        // Zero-size boxes, such as an empty preview, a Spacer or a Toggle's empty preview, are
        // dropped so their position cannot stretch the union.
        val validPreview = previewBounds?.takeIf { it.width > 0f && it.height > 0f }
        val validAction = actionBounds?.takeIf { it.width > 0f && it.height > 0f }
        if (validPreview == null && validAction == null) {
            onTrailingBoundsChanged(null)
            return@LaunchedEffect
        }

        // Until the row has been positioned, nothing is reported, so the caller keeps its previous
        // value.
        val row = rowBounds ?: return@LaunchedEffect

        val unionLeft = listOfNotNull(validPreview?.left, validAction?.left).minOrNull() ?: Float.MAX_VALUE
        val unionRight = listOfNotNull(validPreview?.right, validAction?.right).maxOrNull() ?: Float.MIN_VALUE

        val minCtaWidthPx = with(density) { 64.dp.toPx() }

        val contentRightPx = with(density) { SettingsTokens.contentPadding.calculateRightPadding(LayoutDirection.Ltr).toPx() }
        val contentTopPx = with(density) { SettingsTokens.contentPadding.calculateTopPadding().toPx() }
        val contentBottomPx = with(density) { SettingsTokens.contentPadding.calculateBottomPadding().toPx() }

        // The right edge reaches past both the trailing content and the row by the content's right
        // padding. With union right 300, row right 320 and padding 16, it lands at 336.
        var finalRight = max(unionRight + contentRightPx, row.right + contentRightPx)
        // The left edge sits 8dp left of the trailing content, but is pulled further left if the
        // area would be narrower than 64dp. At 2x density with finalRight 336 and unionLeft 250,
        // 234 loses to 336 - 128 = 208.
        var finalLeft = min(unionLeft - with(density) { 8.dp.toPx() }, finalRight - minCtaWidthPx)
        // The vertical extent covers the whole row plus its top and bottom content padding, not
        // just the trailing child.
        val finalTop = row.top - contentTopPx
        var finalBottom = row.bottom + contentBottomPx

        onTrailingBoundsChanged(Rect(finalLeft, finalTop, finalRight, finalBottom))
    }

    Layout(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { rowBounds = it.boundsInRoot() },
        content = {
            Box(
                modifier = Modifier.layoutId(SettingHeaderSlotId.Leading),
            ) {
                SettingLeadingSlotContent(leadingSlot, enabled)
            }
            Box(
                modifier = Modifier.layoutId(SettingHeaderSlotId.Center),
            ) {
                SettingCenterContent(
                    title = title,
                    summary = summary,
                    enabled = enabled,
                    titleColor = titleColor,
                    summaryColor = summaryColor,
                )
            }
            Box(
                modifier = Modifier
                    .layoutId(SettingHeaderSlotId.Preview)
                    .onGloballyPositioned { previewBounds = it.boundsInRoot() },
            ) {
                SettingTrailingPreviewContent(
                    trailingSlot = trailingSlot,
                    enabled = enabled,
                    summaryColor = summaryColor,
                )
            }
            Box(
                modifier = Modifier
                    .layoutId(SettingHeaderSlotId.Action)
                    .onGloballyPositioned { actionBounds = it.boundsInRoot() },
            ) {
                SettingTrailingActionContent(
                    trailingSlot = trailingSlot,
                    animatedChevronRotation = animatedChevronRotation,
                    enabled = enabled,
                    summaryColor = summaryColor,
                    onCardClick = onCardClick,
                )
            }
        },
        measurePolicy = remember(trailingSlot, gutterPx) { DynamicTrailingMeasurePolicy(trailingSlot, gutterPx) }
    )
}

@Composable
private fun SettingCenterContent(
    title: String,
    summary: String?,
    enabled: Boolean,
    titleColor: Color?,
    summaryColor: Color?,
) {
    // A fully transparent color counts as unset and falls back to the theme color.
    val semanticTitleColor = titleColor
        ?.takeUnless { it.alpha == 0f }
        ?: if (enabled) {
            MaterialTheme.colorScheme.onSurface
        } else {
            // Disabled text is the same theme color at 38% alpha.
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        }
    val semanticSummaryColor = summaryColor
        ?.takeUnless { it.alpha == 0f }
        ?: if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        }

    Column(
        modifier = Modifier.padding(
            top = SettingsTokens.headerTopPadding,
            bottom = SettingsTokens.headerBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(SettingsTokens.rowVerticalSpacing),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = semanticTitleColor,
            minLines = SettingsTokens.titleMinLines,
            maxLines = SettingsTokens.titleMaxLines,
            overflow = TextOverflow.Ellipsis,
        )
        // A null or empty summary emits no Text, so spacedBy adds no gap under the title.
        if (!summary.isNullOrEmpty()) {
            Text(
                text = summary,
                style = MaterialTheme.typography.bodySmall,
                color = semanticSummaryColor,
                maxLines = SettingsTokens.summaryMaxLines,
                minLines = SettingsTokens.summaryMinLines,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun SettingTrailingPreviewContent(
    trailingSlot: SettingTrailingSlot,
    enabled: Boolean,
    summaryColor: Color?,
) {
    when (trailingSlot) {
        is SettingTrailingSlot.ActionText -> {
            // With empty preview text the Preview box stays zero-size and is ignored by the bounds
            // effect.
            if (trailingSlot.previewText.isNotEmpty()) {
                Text(
                    text = trailingSlot.previewText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.padding(
                        horizontal = SettingsTokens.iconSize * 2,
                    ),
                )
            }
        }

        is SettingTrailingSlot.ValueText -> {
            Column(
                modifier = Modifier.padding(
                    horizontal = SettingsTokens.iconSize * 2,
                ),
                verticalArrangement = Arrangement.spacedBy(SettingsTokens.rowVerticalSpacing),
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = trailingSlot.primaryText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (!trailingSlot.secondaryText.isNullOrEmpty()) {
                    Text(
                        text = trailingSlot.secondaryText,
                        style = MaterialTheme.typography.bodySmall,
                        color = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }

        is SettingTrailingSlot.Chevron -> {
            // An unsized Spacer keeps the Preview slot at zero size for a Chevron.
            Spacer(Modifier)
        }

        is SettingTrailingSlot.Toggle -> {}

        SettingTrailingSlot.None -> Unit
    }
}

@Composable
private fun SettingTrailingActionContent(
    trailingSlot: SettingTrailingSlot,
    animatedChevronRotation: Float,
    enabled: Boolean,
    summaryColor: Color?,
    onCardClick: (() -> Unit)?,
) {
    when (trailingSlot) {
        is SettingTrailingSlot.ActionText -> {
            // The no-op lambda only fills the non-null parameter. A null onClick disables the
            // button.
            TextButton(
                onClick = trailingSlot.onClick ?: {},
                enabled = trailingSlot.onClick != null,
                modifier = Modifier.padding(
                    horizontal = SettingsTokens.iconSize * 2,
                ),
            ) {
                Text(
                    text = trailingSlot.actionLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        is SettingTrailingSlot.Toggle -> {
            Switch(
                modifier = Modifier.semantics {
                    contentDescription = trailingSlot.contentDescription
                },
                checked = trailingSlot.checked,
                enabled = enabled && trailingSlot.onCheckedChange != null,
                onCheckedChange = trailingSlot.onCheckedChange,
                thumbContent = trailingSlot.thumbContent?.let { content ->
                    { content(trailingSlot.checked) }
                },
            )
        }

        is SettingTrailingSlot.Chevron -> {
            // Clip comes before clickable so the ripple is circular. Padding comes after it, so
            // the chevron padding is part of the touch area. Without onCardClick the chevron is
            // not clickable.
            Box(
                modifier = Modifier
                    .rotate(animatedChevronRotation)
                    .let { if (onCardClick != null) it.clip(CircleShape).clickable(onClick = onCardClick) else it }
                    .padding(horizontal = SettingsTokens.chevronPadding),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = trailingSlot.painter,
                    contentDescription = trailingSlot.contentDescription,
                    tint = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(SettingsTokens.iconSize),
                )
            }
        }

        is SettingTrailingSlot.ValueText, SettingTrailingSlot.None -> Unit
    }
}
