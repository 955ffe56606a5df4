/*
 * Layout choices for a settings section; SettingsSectionSpec defaults to GroupedCard.
 */
package com.elsalix.uikit.infra.component.settings

enum class SettingsSectionLayout {
    GroupedCard,
    CardList
}
