package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.LocalHapticFeedback

private fun getRowBounds(rowBounds: MutableState<Rect>): Rect = rowBounds.value

private fun setRowBounds(rowBounds: MutableState<Rect>, value: Rect) {
    rowBounds.value = value
}

private fun getPreviewBounds(previewBounds: MutableState<Rect>): Rect = previewBounds.value

private fun setPreviewBounds(previewBounds: MutableState<Rect>, value: Rect) {
    previewBounds.value = value
}

private fun getActionBounds(actionBounds: MutableState<Rect>): Rect = actionBounds.value

private fun setActionBounds(actionBounds: MutableState<Rect>, value: Rect) {
    actionBounds.value = value
}

// Records the window bounds of the preview slot once it has been positioned.
private fun onPreviewPositioned(previewBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    // Window coordinates let the row, preview and action bounds be compared with each other
    // directly.
    setPreviewBounds(previewBounds, coords.boundsInWindow())
}

// Records the window bounds of the action slot once it has been positioned.
private fun onActionPositioned(actionBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    setActionBounds(actionBounds, coords.boundsInWindow())
}

// Records the window bounds of the whole row once it has been positioned.
private fun onRowPositioned(rowBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    setRowBounds(rowBounds, coords.boundsInWindow())
}

@Composable
private fun SettingLeadingSlotContent(
    leadingSlot: SettingLeadingSlot,
    enabled: Boolean,
) {
    // Explicit slot tints below override this, so they do not dim when the row is disabled.
    val defaultTint =
        if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        }

    // None emits nothing, so the slot takes no space.
    when (leadingSlot) {
        is SettingLeadingSlot.None -> Unit

        is SettingLeadingSlot.PlainIcon -> {
            Icon(
                imageVector = leadingSlot.imageVector,
                contentDescription = leadingSlot.contentDescription,
                modifier = Modifier.size(SettingsTokens.PlainIconSize),
                tint = leadingSlot.tint ?: defaultTint,
            )
        }

        is SettingLeadingSlot.PlainPainter -> {
            Icon(
                painter = leadingSlot.painter,
                contentDescription = leadingSlot.contentDescription,
                modifier = Modifier.size(SettingsTokens.PlainIconSize),
                tint = leadingSlot.tint ?: defaultTint,
            )
        }

        is SettingLeadingSlot.CircularIcon -> {
            Box(
                modifier =
                    Modifier
                        .size(SettingsTokens.CircularIconContainerSize)
                        .clip(CircleShape)
                        .background(
                            leadingSlot.containerColor ?: MaterialTheme.colorScheme.surfaceContainerHighest,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // Painter wins over imageVector when both are set; if neither is set, only the
                // empty tinted circle is drawn.
                when {
                    leadingSlot.painter != null -> {
                        Icon(
                            painter = leadingSlot.painter,
                            contentDescription = leadingSlot.contentDescription,
                            modifier = Modifier.size(SettingsTokens.CircularIconInnerSize),
                            tint = leadingSlot.tint ?: defaultTint,
                        )
                    }

                    leadingSlot.imageVector != null -> {
                        Icon(
                            imageVector = leadingSlot.imageVector,
                            contentDescription = leadingSlot.contentDescription,
                            modifier = Modifier.size(SettingsTokens.CircularIconInnerSize),
                            tint = leadingSlot.tint ?: defaultTint,
                        )
                    }
                }
            }
        }

        is SettingLeadingSlot.Selector -> {
            // Read during composition because the click lambda below cannot read composition
            // locals.
            val hapticFeedback = LocalHapticFeedback.current
            val selectorIcon =
                if (leadingSlot.selected) {
                    Icons.Default.RadioButtonChecked
                } else {
                    Icons.Default.RadioButtonUnchecked
                }
            val selectorTint =
                if (leadingSlot.selected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    // copy replaces the alpha rather than scaling it, so an unselected selector is
                    // always drawn at 0.45 alpha, enabled or not, instead of 0.38.
                    defaultTint.copy(alpha = 0.45f)
                }

            Icon(
                imageVector = selectorIcon,
                contentDescription = null,
                modifier =
                    Modifier
                        .size(SettingsTokens.SelectorSize)
                        .then(
                            if (leadingSlot.onSelect != null) {
                                Modifier.clickable {
                                    // Haptic feedback fires before the callback, so it plays even
                                    // if onSelect throws.
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    leadingSlot.onSelect()
                                }
                            } else {
                                Modifier
                            },
                        ),
                tint = selectorTint,
            )
        }

        is SettingLeadingSlot.Custom -> {
            // Custom content receives neither enabled nor defaultTint, so it must handle disabled
            // styling itself.
            leadingSlot.content()
        }
    }
}
