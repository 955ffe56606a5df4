/*
 * Row events, each keyed by the row's string id so a single handler can route them.
 */
package com.elsalix.uikit.infra.component.settings

/** 行级事件 */
sealed interface SettingsRowAction {
    data class ToggleChanged(val id: String, val checked: Boolean) : SettingsRowAction
    data class SliderChanged(val id: String, val value: Float) : SettingsRowAction
    /**
     * Same payload as SliderChanged; only the type tells a committed value apart from a change.
     */
    data class SliderCommit(val id: String, val value: Float) : SettingsRowAction
    data class Click(val id: String) : SettingsRowAction
    data class Navigate(val id: String) : SettingsRowAction
}
