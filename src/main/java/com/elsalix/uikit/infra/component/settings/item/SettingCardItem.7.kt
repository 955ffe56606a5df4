package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow

@Composable
private fun SettingLeadingSlotContent(
    leadingSlot: SettingLeadingSlot?,
    enabled: Boolean,
) {
    when (leadingSlot) {
        is SettingLeadingSlot.Icon -> SettingItemIcon(
            icon = leadingSlot.icon,
            tint = leadingSlot.tint,
            size = leadingSlot.size,
            background = leadingSlot.background,
            contentDescription = leadingSlot.contentDescription,
            enabled = enabled,
        )

        is SettingLeadingSlot.Custom -> leadingSlot.content()

        // A null leading slot renders nothing.
        null -> Unit
    }
}

@Composable
private fun SettingCenterContent(
    title: String,
    summary: String?,
    enabled: Boolean,
    titleColor: Color? = null,
    summaryColor: Color? = null,
) {
    SettingItemCenter(
        title = title,
        summary = summary,
        disabled = !enabled,
        titleColor = titleColor,
        summaryColor = summaryColor,
        index = null,
    )
}

@Composable
private fun SettingTrailingPreviewContent(
    trailingSlot: SettingTrailingSlot?,
    enabled: Boolean,
    summaryColor: Color? = null,
) {
    // The preview is end-aligned and its summary is cut to two lines with an ellipsis, so it
    // cannot push the row taller.
    when (trailingSlot) {
        is SettingTrailingSlot.Preview -> SettingItemCenter(
            title = trailingSlot.title,
            summary = trailingSlot.summary,
            alignEnd = true,
            summaryMaxLines = 2,
            overflow = TextOverflow.Ellipsis,
            disabled = !enabled,
            summaryColor = summaryColor,
            index = null,
        )

        is SettingTrailingSlot.Control -> trailingSlot.content()

        null -> Unit
    }
}

@Composable
private fun SettingTrailingActionContent(
    trailingSlot: SettingTrailingSlot?,
    animatedChevronRotation: Float,
    enabled: Boolean,
    actionColor: Color? = null,
    onCardClick: (() -> Unit)?,
) {
    // Any trailing slot, Control included, brings the chevron; with no trailing slot the action
    // slot stays empty.
    if (trailingSlot != null) {
        // The chevron tap calls onCardClick and does nothing when that is null; propagateTouch is
        // false.
        SettingActionIcon(
            modifier = Modifier.rotate(animatedChevronRotation),
            icon = Icons.Outlined.ExpandMore,
            enabled = enabled,
            color = actionColor,
            onClick = { onCardClick?.invoke() },
            propagateTouch = false,
            index = null,
        )
    }
}

@Composable
private fun SettingHeaderRowLayout(
    leadingSlot: SettingLeadingSlot?,
    title: String,
    summary: String?,
    trailingSlot: SettingTrailingSlot?,
    animatedChevronRotation: Float,
    enabled: Boolean,
    titleColor: Color?,
    summaryColor: Color?,
    onCardClick: (() -> Unit)?,
    onToggle: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The dropdown click is set only when a trailing slot and a card click both exist; otherwise
    // it stays null. The chevron reuses the title colour.
    SettingRowLayout(
        leadingSlot = {
            SettingLeadingSlotContent(
                leadingSlot = leadingSlot,
                enabled = enabled,
            )
        },
        emphasisSlot = {
            SettingCenterContent(
                title = title,
                summary = summary,
                enabled = enabled,
                titleColor = titleColor,
                summaryColor = summaryColor,
            )
        },
        trailingSlot = {
            SettingTrailingPreviewContent(
                trailingSlot = trailingSlot,
                enabled = enabled,
                summaryColor = summaryColor,
            )
        },
        actionSlot = {
            SettingTrailingActionContent(
                trailingSlot = trailingSlot,
                animatedChevronRotation = animatedChevronRotation,
                enabled = enabled,
                actionColor = titleColor,
                onCardClick = onCardClick,
            )
        },
        onDropdownClick = if (trailingSlot != null && onCardClick != null) onCardClick else null,
        onClick = onCardClick ?: onToggle?.let { {
            // Without a card click, a tap reports true to onToggle and never a toggled value, and
            // only while enabled; a disabled row drops the tap.
            if (enabled) {
                it(true)
            }
        } },
        modifier = modifier,
        enabled = enabled,
    )
}

@Composable
private fun SettingExpandableSlotContent(
    expandableSlot: SettingExpandableSlot,
    enabled: Boolean,
) {
    when (expandableSlot) {
        is SettingExpandableSlot.Content -> expandableSlot.content()
        is SettingExpandableSlot.Link -> {
            SettingItemButtonContent(
                slot = expandableSlot,
                enabled = enabled,
            )
        }
        // None adds no content.
        SettingExpandableSlot.None -> Unit
    }
}
