package com.elsalix.uikit.infra.component.settings

/** 声明式页面入口。 */
data class SettingsPageSpec(
    val description: String? = null,
    val sections: List<SettingsSectionSpec> = emptyList()
)
