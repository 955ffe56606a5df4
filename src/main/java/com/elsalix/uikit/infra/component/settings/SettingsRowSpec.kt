/*
 * Describes the rows of a settings section as immutable data, one variant per kind of row, with
 * defaults for the optional parts. Every variant except Value and Message carries an id.
 */
package com.elsalix.uikit.infra.component.settings

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 分区内的一行；SettingsSpecPageContent 按类型渲染。 */
sealed interface SettingsRowSpec {
    /**
     * Only id and title are required. currentState is an optional text kept apart from summary.
     */
    data class Navigation(
        val id: String,
        val title: String,
        val summary: String? = null,
        val leadingIcon: SettingsRowLeadingIcon? = null,
        val currentState: String? = null,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    /**
     * checked has no default, so each Toggle must state its side explicitly.
     */
    data class Toggle(
        val id: String,
        val title: String,
        val summary: String? = null,
        val checked: Boolean,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    /**
     * Has Toggle's fields plus a leading icon, but no currentState.
     */
    data class ToggleNavigation(
        val id: String,
        val title: String,
        val summary: String? = null,
        val leadingIcon: SettingsRowLeadingIcon? = null,
        val checked: Boolean,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    /** 只读值，没有 id：不发出任何事件。 */
    data class Value(
        val title: String,
        val summary: String? = null,
        val leadingIcon: SettingsRowLeadingIcon? = null,
        val currentState: String? = null,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    /**
     * Has the same fields as Destructive; only the type tells the two apart.
     */
    data class Action(
        val id: String,
        val title: String,
        val summary: String? = null,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    data class Destructive(
        val id: String,
        val title: String,
        val summary: String? = null,
        val enabled: Boolean = true,
    ) : SettingsRowSpec

    /**
     * Holds no id or summary. The padding defaults to 16.dp horizontally and none vertically.
     */
    data class Message(
        val title: String,
        val horizontalPadding: Dp = 16.dp,
        val verticalPadding: Dp = 0.dp,
    ) : SettingsRowSpec

    /**
     * value must always be given. valueRange defaults to 0f..1f and steps to 0.
     */
    data class Slider(
        val id: String,
        val title: String,
        val summary: String? = null,
        val value: Float,
        val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
        val steps: Int = 0,
        val startLabel: String? = null,
        val endLabel: String? = null,
        val valueLabel: String? = null,
        val enabled: Boolean = true,
        val initiallyExpanded: Boolean = false,
    ) : SettingsRowSpec
}
