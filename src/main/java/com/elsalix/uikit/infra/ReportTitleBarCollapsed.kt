package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/**
 * How far the content of a collapsible screen scrolls before its title bar collapses.
 */
val titleBarCollapseThreshold = 48.dp

/**
 * The enclosing LiquidScreen's slot for a reported collapsed state; null outside a screen.
 */
internal val LocalTitleBarCollapsedReport =
    staticCompositionLocalOf<MutableState<(() -> Boolean)?>?> { null }

/**
 * Content that knows better than the nested scroll when the title bar should collapse (for
 * example because it counts overscroll) reports it here; while this is composed, the enclosing
 * screen follows [isCollapsed] instead of its own scroll count.
 */
@Composable
fun ReportTitleBarCollapsed(isCollapsed: () -> Boolean) {
    val report = LocalTitleBarCollapsedReport.current ?: return
    DisposableEffect(report, isCollapsed) {
        report.value = isCollapsed
        onDispose {
            if (report.value === isCollapsed) report.value = null
        }
    }
}
