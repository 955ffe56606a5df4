/*
 * Builds a scrolling settings-page body inside a LiquidScrollableContainer. One saveable scroll
 * state and one overscroll controller are shared by three consumers: the container, through an
 * adapter; the title-bar collapse callback; and the fading in-page title. The callback and the
 * title alpha combine scroll position and upward overscroll with the same formula, so the title
 * fades out as the bar reaches its collapse point.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elsalix.uikit.infra.LocalLiquidScreenContentContext
import com.elsalix.uikit.infra.ReportTitleBarCollapsed
import com.elsalix.uikit.infra.liquidScreenBottomPadding
import com.elsalix.uikit.infra.liquidScreenTopPadding
import com.elsalix.uikit.infra.titleBarCollapseThreshold
import com.elsalix.uikit.infra.nav.LocalPageTitle
import com.elsalix.uikit.infra.scrollbar.LiquidScrollableContainer
import com.elsalix.uikit.infra.scrollbar.LiquidScrollbarDefaults
import com.elsalix.uikit.infra.scrollbar.rememberLiquidOverscrollController
import com.elsalix.uikit.infra.scrollbar.rememberScrollStateAdapter

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * 内容放在 [LiquidScrollableContainer] 中纵向滚动，可折叠的页面标题随滚动（含向上越界）淡出
 * */
@Composable
fun SettingsListPageContent(
    description: String? = null,
    modifier: Modifier = Modifier,
    contentBottomPadding: Dp? = null,
    onBackgroundTap: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Saved with ScrollState.Saver, so the scroll position survives recreation; it starts at 0.
    val scrollState = rememberSaveable(saver = ScrollState.Saver) { ScrollState(0) }
    // Converted to pixels because scrollState.value is measured in pixels.
    val scrollEnd = with(LocalDensity.current) { titleBarCollapseThreshold.toPx() }
    val isTitleCollapsible = LocalLiquidScreenContentContext.current.isTitleCollapsible

    val bottomPadding = contentBottomPadding ?: liquidScreenBottomPadding()
    val overscrollController = rememberLiquidOverscrollController()
    // The adapter joins the scroll state and the overscroll controller, so the container sees both
    // the scroll position and the overscroll.
    val scrollStateAdapter = rememberScrollStateAdapter(scrollState, overscrollController)

    // The lambda is rebuilt only when its keys change, and it reads state values each time it
    // runs, so it always reflects the current scroll.
    ReportTitleBarCollapsed(
        remember(isTitleCollapsible, overscrollController, scrollEnd, scrollState) {
            {
                if (isTitleCollapsible) {
                    // Only a negative offset, the upward overscroll, adds distance. For example, a
                    // scroll of 150 with an offset of +10 gives an effective scroll of 150.
                    val offset = overscrollController.overscrollOffset.value
                    // 向上越界的位移按 0.52 折算回滚动距离
                    val effectiveScroll =
                        scrollState.value + (-offset).coerceAtLeast(0f) / LiquidScrollbarDefaults.RubberBandDamping
                    effectiveScroll > scrollEnd
                } else {
                    // Without a collapsible title there is no threshold: any scroll, or any upward
                    // overscroll, counts as collapsed.
                    scrollState.value > 0 || overscrollController.overscrollOffset.value < 0f
                }
            }
        })

    // When no callback is given, a bare Modifier adds no gesture handling.
    val tapModifier = if (onBackgroundTap != null) {
        val pointerInputEventHandler =
            remember(onBackgroundTap) { PointerInputEventHandler { detectTapGestures(onTap = { onBackgroundTap() }) } }
        Modifier.pointerInput(onBackgroundTap, pointerInputEventHandler)
    } else {
        Modifier
    }

    // The top and bottom padding passed here are the same values the Column uses below.
    LiquidScrollableContainer(
        state = scrollStateAdapter,
        overscrollController = overscrollController,
        modifier = modifier,
        liquidScreenTopPadding(24.dp),
        bottomPadding,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(tapModifier)
                .verticalScroll(scrollState)
                .padding(start = 16.dp, top = liquidScreenTopPadding(24.dp), end = 16.dp, bottom = bottomPadding),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            val title = LocalPageTitle.current
            // The in-page title is drawn only when the title can collapse and is not blank.
            if (isTitleCollapsible && title.isNotBlank()) {
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .graphicsLayer {
                            val offset = overscrollController.overscrollOffset.value
                            val effectiveScroll = scrollState.value + (-offset).coerceAtLeast(0f) / LiquidScrollbarDefaults.RubberBandDamping
                            // With scrollEnd at 200 px and an effective scroll of 50, alpha is
                            // 0.75; at 200 or beyond, alpha is 0.
                            alpha = 1f - (effectiveScroll / scrollEnd).coerceIn(0f, 1f)
                        },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 30.sp,
                    )
                )
            }
            // A null or blank description is skipped.
            if (!description.isNullOrBlank()) PageDescriptionText(description)
            // Caller content follows the title and description, spaced 20 dp apart.
            content()
        }
    }
}
