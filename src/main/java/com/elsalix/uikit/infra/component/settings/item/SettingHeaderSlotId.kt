/*
 * Layout ids for the four settings header children found during measurement.
 */
package com.elsalix.uikit.infra.component.settings.item

internal enum class SettingHeaderSlotId {
    Leading,
    Center,
    Preview,
    Action,
}
