/*
 * Wraps LiquidScreenSwipeContent under this package's naming, forwarding the target state,
 * direction and callbacks, and runs content in an AnimatedContentScope for each target state.
 */
package com.elsalix.uikit.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.elsalix.uikit.infra.LiquidScreenSwipeContent
import com.elsalix.uikit.infra.TitleDirection

/**
 * The default callback is a remembered empty lambda, so the same instance is reused across
 * recompositions instead of a new one being created each time.
 */
@Composable
fun <T> ZafiroScreenSwipeContent(
    targetState: T,
    direction: TitleDirection,
    modifier: Modifier = Modifier,
    onTransitionActiveChanged: (Boolean) -> Unit = remember { {} },
    content: @Composable AnimatedContentScope.(targetState: T) -> Unit
) {
    LiquidScreenSwipeContent(
        targetState = targetState,
        direction = direction,
        modifier = modifier,
        onTransitionActiveChanged = onTransitionActiveChanged,
        content = content
    )
}
