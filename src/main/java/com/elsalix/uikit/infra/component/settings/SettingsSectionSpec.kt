package com.elsalix.uikit.infra.component.settings

/** 同一设置页内的语义独立区域。 */
data class SettingsSectionSpec(
    val title: String? = null,
    val layout: SettingsSectionLayout = SettingsSectionLayout.GroupedCard,
    val rows: List<SettingsRowSpec> = emptyList()
)
