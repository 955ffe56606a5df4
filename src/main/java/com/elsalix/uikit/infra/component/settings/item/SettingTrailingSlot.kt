package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/**
 * 仅允许以下 8 种右侧内容：
 * 1) None
 * 2) 文本 [Preview]（可选 chevron）
 * 3) [Toggle]
 * 4) 纯 [Chevron]
 * 5) 带文本的箭头 [ActionText]
 * 6) 自定义内容 [Custom]（逃生舱）
 * 7) 主次两行文本 [ValueText]
 * 8) 预览位的自定义控件 [Control]（带展开箭头）
 */
sealed interface SettingTrailingSlot {
    /**
     * Single instance, so equality is by identity.
     */
    data object None : SettingTrailingSlot

    /**
     * 枚举值等只读预览（不可交互）
     *
     * @param lockWidth 是否锁定预览列宽等于总宽度 20%；null=未指定
     */
    data class Preview(
        val text: String,
        val showChevron: Boolean = true,
        val chevronRotationZ: Float = 0f,
        val textColor: Color? = null,
        val lockWidth: Boolean? = null,
    ) : SettingTrailingSlot

    /**
     * As a data class, equality includes the onCheckedChange reference, so a freshly created
     * lambda makes otherwise identical Toggle slots unequal.
     */
    data class Toggle(
        val checked: Boolean,
        val enabled: Boolean = true,
        val onCheckedChange: ((Boolean) -> Unit)? = null,
        val contentDescription: String? = null,
        val thumbContent: (@Composable (Boolean) -> Unit)? = null,
    ) : SettingTrailingSlot

    data class Chevron(
        val rotationZ: Float = 0f,
        val tint: Color? = null,
        val painter: Painter? = null,
        val contentDescription: String? = null,
    ) : SettingTrailingSlot

    /**
     * Equality also compares the onClick reference; showChevron defaults to false here, unlike
     * Preview.
     */
    data class ActionText(
        val text: String,
        val showChevron: Boolean = false,
        val onClick: (() -> Unit)? = null,
    ) : SettingTrailingSlot

    /**
     * A primary value with an optional secondary line, both end-aligned.
     */
    data class ValueText(
        val primaryText: String,
        val secondaryText: String? = null,
    ) : SettingTrailingSlot

    /**
     * Content drawn in the preview position, followed by an expand chevron.
     */
    data class Control(
        val content: @Composable () -> Unit,
    ) : SettingTrailingSlot

    /**
     * 逃生舱：供特殊业务直接注入自定义右侧内容
     * 此类型不强制携带任何交互逻辑
     */
    data class Custom(
        val content: @Composable RowScope.() -> Unit,
    ) : SettingTrailingSlot
}
