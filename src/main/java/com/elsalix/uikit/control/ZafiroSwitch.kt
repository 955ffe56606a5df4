/*
 * Chooses between a liquid-style toggle and the Material 3 Switch by the theme style in
 * LocalThemeStyle, with checked and onCheckedChange supplied by the caller in both cases.
 */
package com.elsalix.uikit.control

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.infra.component.LiquidToggle

@Composable
fun ZafiroSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    thumbContent: (@Composable () -> Unit)? = null,
    colors: SwitchColors = SwitchDefaults.colors(),
    interactionSource: MutableInteractionSource? = null,
) {
    when (LocalThemeStyle.current) {
        ThemeStyle.LiquidGlass -> {
            // Only checked, onCheckedChange, modifier and enabled reach this toggle, so
            // thumbContent, colors and interactionSource have no effect under LiquidGlass.
            LiquidToggle(
                checked,
                onCheckedChange,
                modifier,
                enabled)
        }

        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> {
            // Arguments are passed by position, so their order must follow Switch's parameters:
            // checked, onCheckedChange, modifier, thumbContent, enabled, colors,
            // interactionSource.
            Switch(
                checked,
                onCheckedChange,
                modifier,
                thumbContent,
                enabled,
                colors,
                interactionSource
            )
        }
    }

}
