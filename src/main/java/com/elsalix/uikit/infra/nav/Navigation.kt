package com.elsalix.uikit.infra.nav

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A destination of the navigation; [routeKey] names it in the back stack.
 */
interface Page {
    val routeKey: String
}

/**
 * How far a page's content has scrolled, and whether its title bar is collapsed because of it.
 */
class TitleBarScrollState {
    private var scrolled by mutableFloatStateOf(0f)

    /** True once the content has scrolled past the threshold last given to [addScroll]. */
    var collapsed by mutableStateOf(false)
        private set

    /**
     * Adds [delta] pixels of scroll (positive toward the end of the content; the total never goes
     * below 0) and collapses the title once the total passes [thresholdPx].
     */
    fun addScroll(delta: Float, thresholdPx: Float) {
        scrolled = (scrolled + delta).coerceAtLeast(0f)
        collapsed = scrolled > thresholdPx
    }
}

/**
 * One page on the back stack, with the state that lives as long as the page does.
 */
class NavigationEntry(
    val titleBarScroll: TitleBarScrollState = TitleBarScrollState(),
)

/**
 * The entry of the page being composed. Screens outside a navigation entry pass their own state.
 */
val LocalNavigationEntry = staticCompositionLocalOf<NavigationEntry> {
    error("No navigation entry: provide LocalNavigationEntry or pass titleBarScroll")
}

/**
 * The title of the page being composed; empty when the page has none.
 */
val LocalPageTitle = staticCompositionLocalOf { "" }
