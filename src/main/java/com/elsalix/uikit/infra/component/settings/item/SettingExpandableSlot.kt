package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * What a setting item can show beyond its header: nothing, a slider, custom content, or a link.
 */
sealed interface SettingExpandableSlot {
    data object None : SettingExpandableSlot

    data class Slider(
        val value: Float,
        val valueRange: ClosedFloatingPointRange<Float>,
        val steps: Int = 0,
        val startLabel: String? = null,
        val endLabel: String? = null,
        val enabled: Boolean = true,
        val onValueChange: (Float) -> Unit,
        val onValueCommit: ((Float) -> Unit)? = null,
        val onValueChangeFinished: (() -> Unit)? = null,
    ) : SettingExpandableSlot

    /**
     * A single text button under the header.
     */
    data class Link(
        val text: String,
        val onClick: () -> Unit,
    ) : SettingExpandableSlot

    /**
     * Runs in a ColumnScope, so column modifiers apply.
     */
    data class Custom(
        val content: @Composable ColumnScope.() -> Unit,
    ) : SettingExpandableSlot
}
