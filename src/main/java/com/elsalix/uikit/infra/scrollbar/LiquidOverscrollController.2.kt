package com.elsalix.uikit.infra.scrollbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

/**
 * 创建并记忆一个 [LiquidOverscrollController] 实例。
 *
 * 它绑定到当前的 CoroutineScope。
 */
@Composable
fun rememberLiquidOverscrollController(): LiquidOverscrollController {
    val scope = rememberCoroutineScope()
    // Remembered without keys, so one controller and its first scope last for the whole
    // composition.
    return remember { LiquidOverscrollController(scope) }
}
