package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.elsalix.uikit.infra.component.SettingsItemSurface
import com.elsalix.uikit.infra.shape.G2CardShape

@Composable
fun SettingCardItem(
    title: String,
    modifier: Modifier = Modifier,
    summary: String? = null,
    leadingSlot: SettingLeadingSlot = SettingLeadingSlot.None,
    trailingSlot: SettingTrailingSlot = SettingTrailingSlot.None,
    expandableSlot: SettingExpandableSlot = SettingExpandableSlot.None,
    isExpanded: Boolean = false,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    enabled: Boolean = true,
    isStandaloneCard: Boolean = false,
    shape: Shape = G2CardShape(SettingsTokens.cardCornerRadius),
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    highlightPulseKey: Any? = null,
    highlightPulseDurationMillis: Int = 500,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null
) {
    val hasExpandableContent = expandableSlot !is SettingExpandableSlot.None
    
    // A preview slot without a lock width follows whether the card can expand
    val resolvedTrailingSlot = remember(trailingSlot, hasExpandableContent) {
        if (trailingSlot is SettingTrailingSlot.Preview && trailingSlot.lockWidth == null) {
            trailingSlot.copy(isExpandable = hasExpandableContent)
        } else {
            trailingSlot
        }
    }

    val rowTrailingAction = when {
        !enabled -> null
        resolvedTrailingSlot is SettingTrailingSlot.ActionText &&
            resolvedTrailingSlot.onClick != null -> resolvedTrailingSlot.onClick
        // The toggle gets its own hit area only when onClick already owns the card tap; without
        // onClick the whole card toggles instead, through the branch below.
        resolvedTrailingSlot is SettingTrailingSlot.Toggle &&
            resolvedTrailingSlot.onCheckedChange != null && onClick != null -> {
            val toggleCallback = resolvedTrailingSlot.onCheckedChange
            val toggleChecked = resolvedTrailingSlot.checked
            // Keyed on checked so the stored lambda always sends the negation of the current
            // state, for example true sends false.
            remember(toggleCallback, toggleChecked) { { toggleCallback(!toggleChecked) } }
        }
        else -> null
    }

    // Priority: disabled means no click, then the caller's onClick, then expand or collapse, then
    // flipping the toggle.
    val cardOnClick = when {
        !enabled -> null
        onClick != null -> onClick
        hasExpandableContent && onExpandedChange != null -> {
            remember(onExpandedChange, isExpanded) { { onExpandedChange(!isExpanded) } }
        }
        // This branch runs only when no separate trailing action exists, so a single tap never
        // fires both the card action and the toggle.
        resolvedTrailingSlot is SettingTrailingSlot.Toggle &&
            resolvedTrailingSlot.enabled &&
            rowTrailingAction == null -> {
            val toggleCallback = resolvedTrailingSlot.onCheckedChange
            if (toggleCallback != null) {
                // Keyed on the whole slot because the lambda reads checked from it when it runs.
                remember(toggleCallback, resolvedTrailingSlot) { { toggleCallback(!resolvedTrailingSlot.checked) } }
            } else {
                null
            }
        }
        else -> null
    }

    // SettingCardRow writes the trailing control's bounds here; the surface receives them only
    // while a trailing action exists.
    val rowTrailingActionBounds = remember { mutableStateOf<Rect?>(null) }
    // The chevron turns 90 degrees when expanded, over the same 320 ms as the expand animation.
    val chevronRotation by animateFloatAsState(
        targetValue = if (isExpanded) 90f else 0f,
        animationSpec = tween(320, easing = FastOutSlowInEasing),
        label = "settingCardChevronRotation"
    )
    val rowContent: @Composable RowScope.() -> Unit = {
        SettingCardRow(
            leadingSlot = leadingSlot,
            title = title,
            summary = summary,
            trailingSlot = resolvedTrailingSlot,
            enabled = enabled,
            onClick = cardOnClick,
            chevronRotation = chevronRotation,
            trailingActionBounds = rowTrailingActionBounds
        )
    }

    // A standalone card clips and paints its own container; otherwise the surrounding group
    // supplies the background.
    val baseModifier = if (isStandaloneCard) {
        modifier.fillMaxWidth().clip(shape).background(containerColor, shape)
    } else {
        modifier.fillMaxWidth()
    }

    Column(modifier = baseModifier) {
        SettingsItemSurface(
                enabled = enabled,
                minHeight = SettingsTokens.itemMinHeight,
                contentPadding = SettingsTokens.contentPadding,
                highlightPulseKey = highlightPulseKey,
                highlightPulseDurationMillis = highlightPulseDurationMillis,
                shape = if (isStandaloneCard) shape else MaterialTheme.shapes.extraSmall,
                onClick = cardOnClick,
                onLongClick = onLongClick,
                trailingActionOnClick = rowTrailingAction,
                trailingActionBounds = if (rowTrailingAction != null) rowTrailingActionBounds.value else null,
                content = rowContent
            )

        if (hasExpandableContent) {
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(animationSpec = tween(320, easing = FastOutSlowInEasing)) + fadeIn(animationSpec = tween(320, easing = FastOutSlowInEasing)),
                exit = shrinkVertically(animationSpec = tween(320, easing = FastOutSlowInEasing)) + fadeOut(animationSpec = tween(320, easing = FastOutSlowInEasing))
            ) {
                // The AnimatedVisibility scope is passed on so the expandable content can animate
                // with the card.
                ExpandableContent(expandableSlot, enabled, this@AnimatedVisibility)
            }
        }
    }
}
