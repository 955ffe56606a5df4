package com.elsalix.uikit.screen

import androidx.compose.ui.unit.dp

internal object ZafiroTopBarDefaults {
    val ButtonSlotHeight = 72.dp
    val HorizontalPadding = 4.dp
    val TitleHorizontalPadding = 72.dp
    /**
     * Same value as ButtonSlotHeight; default for ZafiroTopBar's titleHorizontalPadding.
     */
    val ExpandedContentPadding = 16.dp
}
