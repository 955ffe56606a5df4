/*
 * Holds top bar styling as lambdas of dark mode: blur defaults to 16.dp, and tint to 0.72 in dark
 * and 0.65 in light.
 */
package com.elsalix.uikit.infra

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class LiquidTopBarStyle(
    val blurRadius: (isDark: Boolean) -> Dp = { 16.dp },
    val tintIntensity: (isDark: Boolean) -> Float = { isDark -> if (isDark) 0.72f else 0.65f },
)
