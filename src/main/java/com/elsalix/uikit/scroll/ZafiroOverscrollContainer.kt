/*
 * Wraps the Liquid overscroll controller factory and container under Zafiro names; the controller
 * remembered here is the one handed to ZafiroOverscrollContainer.
 */
package com.elsalix.uikit.scroll

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elsalix.uikit.infra.scrollbar.LiquidOverscrollContainer
import com.elsalix.uikit.infra.scrollbar.LiquidOverscrollController
import com.elsalix.uikit.infra.scrollbar.rememberLiquidOverscrollController

@Composable
fun rememberZafiroOverscrollController(): LiquidOverscrollController = rememberLiquidOverscrollController()

/**
 * The controller is not created here, so the caller must remember one first and pass it in.
 */
@Composable
fun ZafiroOverscrollContainer(
    overscrollController: LiquidOverscrollController,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // content runs in BoxScope, so children can use align inside the container.
    LiquidOverscrollContainer(
        overscrollController = overscrollController,
        modifier = modifier,
        content = content,
    )
}
