/*
 * Defines the closed set of options for the leading edge of a settings item: nothing, a plain icon
 * or painter, a circular icon, a selection marker or custom composable content. Each variant is an
 * immutable value that holds only display parameters, so consumers can use an exhaustive when over
 * it.
 */
package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp

sealed interface SettingLeadingSlot {
    data object None : SettingLeadingSlot

    data class PlainIcon(
        val imageVector: androidx.compose.ui.graphics.vector.ImageVector,
        val contentDescription: String? = null,
        val tint: androidx.compose.ui.graphics.Color? = null,
    ) : SettingLeadingSlot

    data class PlainPainter(
        val painter: Painter,
        val contentDescription: String? = null,
        val tint: androidx.compose.ui.graphics.Color? = null,
    ) : SettingLeadingSlot

    /**
     * Both sources are optional and default to null, so a caller may pass either, both or neither,
     * and this type does not choose between them.
     */
    data class CircularIcon(
        val painter: Painter? = null,
        val imageVector: androidx.compose.ui.graphics.vector.ImageVector? = null,
        val contentDescription: String? = null,
        val containerColor: androidx.compose.ui.graphics.Color? = null,
        val tint: androidx.compose.ui.graphics.Color? = null,
    ) : SettingLeadingSlot

    /**
     * Selected is immutable here, so a change of selection means building a new Selector, and
     * onSelect may be left null.
     */
    data class Selector(
        val selected: Boolean,
        val onSelect: (() -> Unit)? = null,
    ) : SettingLeadingSlot

    /**
     * A vector icon; with a background it is drawn inside a filled circle.
     */
    data class Icon(
        val icon: androidx.compose.ui.graphics.vector.ImageVector,
        val tint: androidx.compose.ui.graphics.Color? = null,
        val size: Dp = SettingsTokens.PlainIconSize,
        val background: androidx.compose.ui.graphics.Color? = null,
        val contentDescription: String? = null,
    ) : SettingLeadingSlot

    /**
     * Data class equality compares the content lambda by its own equals, which for lambdas is
     * typically identity.
     */
    data class Custom(val content: @Composable () -> Unit) : SettingLeadingSlot
}
