package com.elsalix.uikit.infra.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * LiquidScreenTitle 预览中使用的 composable lambda。
 */
private object LiquidScreenTitlePreviewLambdas {
    val chipSample: @Composable () -> Unit = { ActiveConfigChipSample() }

    /**
     * Surface supplies the theme's surface and content colors; surfaceChipTitle differs only in the
     * flag passed.
     */
    val surfaceTextTitle: @Composable () -> Unit = {
        Surface { LiquidScreenTitlePreviewContent(false) }
    }

    /**
     * Fills all the space the parent allows with the theme background color and draws no content
     * of its own.
     */
    val backgroundBox: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
    }

    val textTitleContent: @Composable () -> Unit = { LiquidScreenTitlePreviewContent(false) }
    val chipTitleContent: @Composable () -> Unit = { LiquidScreenTitlePreviewContent(true) }
    val surfaceChipTitle: @Composable () -> Unit = {
        Surface { LiquidScreenTitlePreviewContent(true) }
    }

    /**
     * Same body as chipTitleContent, but a separate lambda object, so the two are not equal by
     * reference.
     */
    val chipTitleContentAlt: @Composable () -> Unit = { LiquidScreenTitlePreviewContent(true) }
    val surfaceChipTitleAlt: @Composable () -> Unit = {
        Surface { LiquidScreenTitlePreviewContent(true) }
    }
}
