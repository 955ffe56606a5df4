/*
 * Paints a full-width strip of the given height in a container colour whose alpha the caller sets,
 * so a top bar background can fade.
 */
package com.elsalix.uikit.screen.internal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun MaterialTopBarBackground(
    chromeHeight: Dp,
    barAlpha: Float,
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainer
) {
    // barAlpha is clamped to 0..1 and replaces the colour's own alpha, so 1.4 draws opaque and
    // -0.2 draws nothing.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(chromeHeight)
            .background(containerColor.copy(alpha = barAlpha.coerceIn(0f, 1f)))
    )
}
