/*
 * Draws a fixed-position warning card on the TV layout: a tinted card with continuous corners and
 * an orange outline, holding a round orange dot beside a bold title and a muted message line.
 */
package com.taldavio.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elsalix.uikit.infra.shape.G2CardShape

// Top-right card over any screen while the backend can't be reached and the calls are retried.
@Composable
fun OfflineBadge() {
    // The order of the modifiers matters here. The offset moves the whole card. The clip comes
    // before the background so the fill follows the G2 corners. The border reuses the same shape
    // so the outline matches the clip. The padding comes last, so it insets the content inside the
    // border.
    Row(
        Modifier.offset(1052.du, 44.du).width(576.du).clip(G2CardShape(24.du))
            .background(Color(0xE61A1210))
            .border(2.du, TvColors.orange.copy(alpha = .6f), G2CardShape(24.du))
            .padding(horizontal = 28.du, vertical = 22.du),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A small circular orange dot marks the card as a status warning.
        Box(Modifier.size(16.du).clip(CircleShape).background(TvColors.orange))
        Spacer(Modifier.width(22.du))
        Column(verticalArrangement = Arrangement.spacedBy(10.du)) {
            // The title is larger and bold. The message below it is smaller and in the muted
            // colour.
            TvText(stringResource(R.string.tv_offline_title), 30, weight = FontWeight.Bold)
            TvText(stringResource(R.string.tv_offline_text), 22, color = TvColors.muted)
        }
    }
}
