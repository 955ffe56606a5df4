package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect

/**
 * The callback receives the requested new state, e.g. checked true yields false.
 */
private fun onToggleClick(callback: (Boolean) -> Unit, checked: Boolean) {
    callback(!checked)
}

private fun onExpandedToggle(onExpandedChange: (Boolean) -> Unit, isExpanded: Boolean) {
    onExpandedChange(!isExpanded)
}

private fun onToggleTrailingClick(
    callback: (Boolean) -> Unit,
    effectiveTrailingSlot: SettingTrailingSlot
) {
    // The cast throws ClassCastException unless the slot is a Toggle, so callers must only route
    // Toggle slots here; the callback gets the negated checked value.
    val ts = effectiveTrailingSlot as SettingTrailingSlot.Toggle
    callback(!ts.checked)
}

/**
 * Writing through value updates snapshot state, so readers of the bounds recompose.
 */
private var MutableState<Rect?>.trailingActionBounds: Rect?
    get() = value
    set(rect) { value = rect }

/**
 * Reading value during composition subscribes the caller, so each animation frame recomposes the
 * header row with the new rotation.
 */
private val State<Float>.chevronRotation: Float
    get() = value

@Composable
private fun RowScope.SettingCardItemRowContent(
    leadingSlot: SettingLeadingSlot,
    title: String,
    summary: String,
    effectiveTrailingSlot: SettingTrailingSlot,
    enabled: Boolean,
    effectiveOnClick: (() -> Unit)?,
    animatedChevronRotation: State<Float>,
    trailingActionBounds: MutableState<Rect?>
) {
    SettingHeaderRowLayout(
        leadingSlot = leadingSlot,
        title = title,
        summary = summary,
        trailingSlot = effectiveTrailingSlot,
        rotationDegrees = animatedChevronRotation.chevronRotation,
        enabled = enabled,
        onClick = effectiveOnClick,
        // Remembered so the callback instance stays stable across recompositions
        onTrailingActionPositioned = remember {
            { rect: Rect -> trailingActionBounds.trailingActionBounds = rect }
        },
    )
}

@Composable
private fun AnimatedVisibilityScope.SettingCardItemExpandContent(
    expandableSlot: SettingExpandableSlot,
    enabled: Boolean
) {
    SettingExpandableSlotContent(

        expandableSlot = expandableSlot,
        enabled = enabled,
    )
}
