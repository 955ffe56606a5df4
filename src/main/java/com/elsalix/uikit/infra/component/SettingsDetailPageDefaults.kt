package com.elsalix.uikit.infra.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * [SettingsDetailFormScaffold] 的尺寸。
 */
object SettingsDetailPageDefaults {
    /** Height of the bottom buttons; the content and the scrollbar keep this much room free. */
    val actionButtonReservedHeight: Dp = 56.dp
    val rootVerticalSpacing: Dp = 16.dp
    val verticalPadding: Dp = 24.dp
    val horizontalPadding: Dp = 16.dp
    val contentVerticalSpacing: Dp = 20.dp
    val inlineErrorHorizontalPadding: Dp = 16.dp
}
