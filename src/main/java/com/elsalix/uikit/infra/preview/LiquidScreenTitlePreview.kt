/*
 * Compose previews render a LiquidScreen with either a plain text title or a custom composable
 * title. Each preview wraps LiquidScreenTitlePreviewContent in BaseTheme with dynamic color off,
 * varying only the dark flag and the title kind. That function builds screen state and a title-bar
 * scroll state, then passes both to LiquidScreen along with a sample list.
 */
package com.elsalix.uikit.infra.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elsalix.uikit.base.BaseTheme
import com.elsalix.uikit.infra.LiquidScreen
import com.elsalix.uikit.infra.LiquidScreenTitle
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import com.elsalix.uikit.infra.rememberLiquidScreenState

@Composable
@Preview
private fun LiquidScreenTitleTextPreview() {
    BaseTheme(darkTheme = false, dynamicColor = false) {
        LiquidScreenTitlePreviewContent(custom = false)
    }
}

@Composable
@Preview
private fun LiquidScreenTitleContentLightPreview() {
    BaseTheme(darkTheme = false, dynamicColor = false) {
        LiquidScreenTitlePreviewContent(custom = true)
    }
}

@Composable
@Preview
private fun LiquidScreenTitleContentDarkPreview() {
    BaseTheme(darkTheme = true, dynamicColor = false) {
        LiquidScreenTitlePreviewContent(custom = true)
    }
}

@Composable
internal fun LiquidScreenTitlePreviewContent(custom: Boolean) {
    // Kept stable across recompositions so the title content is not recreated
    val chip = remember<@Composable () -> Unit> { { ActiveConfigChipSample() } }
    // The custom flag picks the title: true wraps the remembered chip in
    // LiquidScreenTitle.Content, false gives LiquidScreenTitle.Text("Zafiro"); the left button is
    // hidden in both cases.
    val titleState = rememberLiquidScreenState(
        title = if (custom) LiquidScreenTitle.Content(chip)
        else LiquidScreenTitle.Text("Zafiro"),
        showLeftButton = false,
    )
    // Remembered so recompositions reuse one scroll-state instance instead of starting a new one.
    val scrollState = remember { TitleBarScrollState() }

    LiquidScreen(
        state = titleState,
        titleBarScroll = scrollState,
    ) {
        LazyColumn {
        // Two sections, each a header plus four rows, make ten items. Keys embed the section index
        // so they stay unique, which LazyColumn requires: section 1, row 2 gets
        // "preview_item_1_2".
        repeat(2) { section ->
            item("preview_section_$section") {
                Text(
                    text = "Section ${section + 1}",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            items(4, key = { "preview_item_${section}_$it" }) { index ->
                Text(
                    text = "第 ${section + 1} 段内容 ${index + 1}",
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        }
    }
}

@Composable
internal fun ActiveConfigChipSample() {
    // The text and arrow sit 2dp apart and are centred vertically.
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Claude Sonnet",
            style = MaterialTheme.typography.titleLarge,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }
}
