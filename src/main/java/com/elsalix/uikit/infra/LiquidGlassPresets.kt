/*
 * Holds the app's shared, ready-made glass styles for dialogs, popovers, buttons, text fields, the
 * composer bar, the scroll-to-bottom control and the top bar. Each preset is built once, when the
 * object is first accessed. Values that depend on the theme are lambdas taking the dark-mode flag
 * or the color scheme, so one preset serves both themes and is resolved where it is used. Any
 * parameter a preset does not pass keeps LiquidGlassStyle's default.
 */
package com.elsalix.uikit.infra

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.Shadow

object LiquidGlassPresets {

    /**
     * Refraction is a fixed 48dp converted to pixels, so it does not grow with the dialog. Dark
     * mode gets less blur (8dp against 12dp) and a lighter scrim (0.16 against 0.24).
     */
    val Dialog =
        LiquidGlassStyle(
            blurRadius = { isDarkMode -> if (isDarkMode) 8.dp else 12.dp },
            refractionHeight = 24.dp,
            refractionAmount = { 48.dp.toPx() },
            useOuterRim = true,
            supportInnerShadow = false,
            innerShadowAlpha = { isDarkMode -> if (isDarkMode) 0f else 0.2f },
            surfaceColor = { _, colorScheme ->
                colorScheme.surfaceContainerHigh.copy(alpha = 0.76f)
            },
            customHighlight = { Highlight.Plain },
            shadowRadius = 16.dp,
            scrimColor = { isDarkMode -> Color.Black.copy(if (isDarkMode) 0.16f else 0.24f) },
        )

    /**
     * The surface ignores the color scheme and uses fixed colors: gray at 15% alpha in dark mode,
     * white at 22% in light mode. Refraction is half the measured height, so a 40px-tall popover
     * gets 20px.
     */
    val Popover =
        LiquidGlassStyle(
            blurRadius = { isDarkMode -> if (isDarkMode) 20.dp else 24.dp },
            refractionHeight = 2.dp,
            refractionAmount = { size -> size.height / 2f },
            surfaceColor = { isDarkMode, _ ->
                if (isDarkMode) Color(0xFFAFAFAF).copy(alpha = 0.15f) else Color.White.copy(
                    alpha = 0.22f
                )
            },
            highlightAlpha = { isDarkMode -> if (isDarkMode) 1f else 0.4f },
            shadowRadius = 20.dp,
            scrimColor = { isDarkMode -> Color.Black.copy(if (isDarkMode) 0.08f else 0.2f) },
        )

    /**
     * Blur is a constant 4dp whatever the theme.
     */
    val button =
        LiquidGlassStyle(
            blurRadius = { 4.dp },
            refractionHeight = 6.dp,
            refractionAmount = { size -> size.height / 2f },
            surfaceColor = { _, colorScheme ->
                colorScheme.surfaceContainerHigh.copy(alpha = 0.64f)
            },
            customHighlight = { Highlight.Default },
            shadowRadius = 12.dp,
            scrimColor = { isDarkMode -> Color.Black.copy(if (isDarkMode) 0.08f else 0.2f) },
        )

    /**
     * No scrim color or shadow radius is passed here, so those keep the constructor's defaults.
     */
    val TextField =
        LiquidGlassStyle(
            blurRadius = { 2.dp },
            refractionHeight = 12.dp,
            refractionAmount = { 24.dp.toPx() },
            useOuterRim = true,
            supportInnerShadow = true,
            surfaceColor = { _, colorScheme ->
                colorScheme.surfaceContainerHigh.copy(alpha = 0.64f)
            },
            customHighlight = { Highlight.Default },
            customShadow = { Shadow.Default },
        )

    val ComposerBar =
        LiquidGlassStyle(
            blurRadius = { isDarkMode -> if (isDarkMode) 12.dp else 16.dp },
            refractionHeight = 4.dp,
            refractionAmount = { size -> size.height / 2f },
            surfaceColor = { isDarkMode, colorScheme ->
                colorScheme.surfaceContainerHigh.copy(alpha = if (isDarkMode) 0.72f else 0.64f)
            },
            highlightAlpha = { isDarkMode -> if (isDarkMode) 0.3f else 0.15f },
            shadowRadius = 20.dp,
            scrimColor = { isDarkMode -> Color.Black.copy(if (isDarkMode) 0.06f else 0.12f) },
        )

    /**
     * These are the same values as ComposerBar but a separate instance, so both must be edited to
     * keep them matched.
     */
    val scrollToBottom =
        LiquidGlassStyle(
            blurRadius = { isDarkMode -> if (isDarkMode) 12.dp else 16.dp },
            refractionHeight = 4.dp,
            refractionAmount = { size -> size.height / 2f },
            surfaceColor = { isDarkMode, colorScheme ->
                colorScheme.surfaceContainerHigh.copy(alpha = if (isDarkMode) 0.72f else 0.64f)
            },
            highlightAlpha = { isDarkMode -> if (isDarkMode) 0.3f else 0.15f },
            shadowRadius = 20.dp,
            scrimColor = { isDarkMode -> Color.Black.copy(if (isDarkMode) 0.06f else 0.12f) },
        )

    /**
     * Every parameter of this top bar style is left at its default.
     */
    val topBar = LiquidTopBarStyle()
}
