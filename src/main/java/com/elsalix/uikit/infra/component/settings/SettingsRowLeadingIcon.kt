/*
 * A row's leading icon, given either as an in-memory vector image or as a drawable resource id.
 */
package com.elsalix.uikit.infra.component.settings

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

sealed interface SettingsRowLeadingIcon {
    data class Vector(val imageVector: ImageVector) : SettingsRowLeadingIcon

    data class PainterResource(@param:DrawableRes val drawableResId: Int) : SettingsRowLeadingIcon
}
