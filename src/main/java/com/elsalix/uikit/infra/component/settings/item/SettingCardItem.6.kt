package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.control.ZafiroSwitch

@Composable
private fun SettingTrailingActionContent(
    trailingSlot: SettingTrailingSlot,
    animatedChevronRotation: Float,
    enabled: Boolean,
    actionColor: Color? = null,
    onCardClick: (() -> Unit)? = null,
) {
    // Chevron/Preview/ActionText 箭头颜色 fallback 到默认值
    val defaultIconTint = actionColor ?: if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
    else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)

    when (trailingSlot) {
        is SettingTrailingSlot.None -> Unit

        is SettingTrailingSlot.Chevron -> {
            // A rotation of exactly 0f counts as unset and falls back to the animated value, so a
            // slot cannot pin the chevron at 0 while the card animates it.
            val resolvedRotation =
                if (trailingSlot.rotationZ != 0f) trailingSlot.rotationZ else animatedChevronRotation
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .size(SettingsTokens.chevronSize)
                    .graphicsLayer { rotationZ = resolvedRotation },
                tint = trailingSlot.tint ?: defaultIconTint,
            )
        }

        is SettingTrailingSlot.Preview -> {
            if (trailingSlot.showChevron) {
                // Same rule as Chevron: 0f means use the animated rotation.
                val resolvedRotation =
                    if (trailingSlot.chevronRotationZ != 0f) trailingSlot.chevronRotationZ else animatedChevronRotation
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier
                        .size(SettingsTokens.chevronSize)
                        .graphicsLayer { rotationZ = resolvedRotation },
                    tint = defaultIconTint,
                )
            }
        }

        is SettingTrailingSlot.Toggle -> {
            val checkedValue = trailingSlot.checked
            // The switch is disabled when either the card or the slot is disabled.
            val switchEnabled = enabled && trailingSlot.enabled
            // Without its own handler, toggling runs the card click and ignores the new checked
            // value. The lambda is remembered per onCardClick so its identity stays stable across
            // recompositions.
            val onCheckedChange = trailingSlot.onCheckedChange ?: remember(onCardClick) {
                { _: Boolean -> onCardClick?.invoke() }
            }
            ZafiroSwitch(
                checked = checkedValue,
                onCheckedChange = onCheckedChange,
                enabled = switchEnabled,
            )
        }

        is SettingTrailingSlot.ActionText -> {
            // 这里只处理 showChevron 箭头颜色
            if (trailingSlot.showChevron) {
                // This chevron never rotates, unlike Chevron and Preview.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(SettingsTokens.chevronSize),
                    tint = defaultIconTint,
                )
            }
        }

        is SettingTrailingSlot.Custom -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Content runs in RowScope, with children spaced 8dp apart.
                trailingSlot.content(this)
            }
        }
    }
}
