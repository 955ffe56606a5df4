package com.elsalix.uikit.infra.component.settings.item.preview

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.elsalix.uikit.infra.component.SettingExpandableTextItem
import com.elsalix.uikit.infra.component.SettingsItemDivider
import com.elsalix.uikit.infra.component.settings.item.SettingCardItem
import com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot
import com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot

/**
 * The middle item passes showChevron = false, so the three rows show a chevron with a value, a
 * value alone, and a chevron alone.
 */
internal val providerCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "模型提供商",
        description = "管理当前可用的模型提供商、默认端点和模型选择入口。",
        trailing = SettingTrailingSlot.Preview(
            value = "DeepSeek",
            showChevron = true
        ),
        onClick = {}
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "服务运行状态 (无箭头 · 自动吞并 32dp 箭头预算)",
        trailing = SettingTrailingSlot.Preview(
            value = "Stopped",
            showChevron = false
        ),
        onClick = {}
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "仅标题基础项",
        trailing = SettingTrailingSlot.Chevron(),
        onClick = {}
    )
}

/**
 * The state is flipped only in the row's onClick, because the Toggle slot gets just the checked
 * value. State is remembered per composition and resets when the preview leaves it.
 */
internal val toggleCardContent: @Composable ColumnScope.() -> Unit = {
    var checked by remember { mutableStateOf(true) }
    SettingCardItem(
        title = "启用本地工具调用",
        description = "允许模型在回答过程中调度已启用的本地 Python 工具与 MCP 服务。",
        trailing = SettingTrailingSlot.Toggle(
            checked = checked
        ),
        onClick = { checked = !checked }
    )

    SettingsItemDivider()

    var uncheckedOnlyTogglePrimary by remember { mutableStateOf(false) }
    SettingCardItem(
        title = "仅标题开关项",
        trailing = SettingTrailingSlot.Toggle(
            checked = uncheckedOnlyTogglePrimary
        ),
        onClick = { uncheckedOnlyTogglePrimary = !uncheckedOnlyTogglePrimary }
    )
}

/**
 * Starts at 95, the top of valueRange, so the slider begins at its upper end. If steps counts
 * stops between the ends, as in Material3 Slider, 19 steps split 0..95 into 20 gaps of 4.75. The
 * trailing text uses toInt(), which truncates, so 4.75 shows as "4%".
 */
internal val sliderCardContent: @Composable ColumnScope.() -> Unit = {
    var sliderExpanded by remember { mutableStateOf(true) }
    var sliderValue by remember { mutableFloatStateOf(95f) }
    SettingCardItem(
        title = "Auto compaction threshold",
        description = "Trigger auto compaction when context history reaches this ratio",
        expanded = sliderExpanded,
        onExpandedChange = { sliderExpanded = it },
        trailing = SettingTrailingSlot.Preview(value = "${sliderValue.toInt()}%", showChevron = true),
        expandableSlot = SettingExpandableSlot.Slider(
            value = sliderValue,
            valueRange = 0f..95f,
            steps = 19,
            statusStart = "0%",
            statusEnd = "95%",
            onValueChange = { sliderValue = it }
        )
    )
}

internal val aboutCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "关于 Zafiro",
        description = "开源本地优先智能语音助手客户端",
        leading = SettingLeadingSlot.CircularIcon(
            icon = Icons.Default.Info
        ),
        trailing = SettingTrailingSlot.Preview(value = "v1.2.0", showChevron = true),
        onClick = {}
    )
}

/**
 * Holds the index of the selected row (0 or 1). Each row's click sets its own index, so exactly
 * one Selector is selected at a time.
 */
internal val selectorCardContent: @Composable ColumnScope.() -> Unit = {
    var activeConfig by remember { mutableStateOf(0) }

    SettingCardItem(
        title = "DeepSeek-V3 生产配置",
        description = "deepseek-chat · https://api.deepseek.com/v1",
        leading = SettingLeadingSlot.Selector(selected = activeConfig == 0),
        trailing = SettingTrailingSlot.ActionText("编辑", true),
        onClick = { activeConfig = 0 }
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "Claude-3.5-Sonnet 备用配置",
        description = "claude-3-5-sonnet-20241022 · 官方代理端点",
        leading = SettingLeadingSlot.Selector(selected = activeConfig == 1),
        trailing = SettingTrailingSlot.ActionText("编辑", true),
        onClick = { activeConfig = 1 }
    )
}

/**
 * Every string here is long enough to overrun its slot, so the row's wrapping and truncation show
 * up together.
 */
internal val longTitleCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "这是一个非常非常长的设置项标题用来全面测试突破两行显示上限时的排版表现效果",
        description = "这是一段非常详尽的技术说明文案，深入测试上下文历史截断与智能总结触发时机，同样超出了两行显示的边界",
        leading = SettingLeadingSlot.PlainIcon(icon = Icons.Default.Settings),
        trailing = SettingTrailingSlot.Preview(
            value = "https://api.openai.com/v1/chat/completions/very/long/path",
            showChevron = true
        ),
        onClick = {}
    )
}

/**
 * Name and Proxy keep their own remembered strings, so edits in one field never change the other.
 */
internal val textFieldCardContent: @Composable ColumnScope.() -> Unit = {
    var name by remember { mutableStateOf("Zafiro Default") }
    var proxy by remember { mutableStateOf("http://127.0.0.1:7890") }
    SettingExpandableTextItem(
        title = "Name",
        value = name,
        onValueChange = { name = it },
        placeholder = "Enter config name"
    )
    SettingsItemDivider()
    SettingCardItem(
        title = "Prompt",
        trailing = SettingTrailingSlot.Preview("Global fallback", true),
        onClick = {}
    )
    SettingsItemDivider()
    SettingExpandableTextItem(
        title = "Proxy",
        value = proxy,
        onValueChange = { proxy = it },
        placeholder = "Enter proxy URL"
    )
}

// --- Previews ---

internal val galleryContentA: @Composable () -> Unit = {
    SettingCardItemPreviewGallery()
}

/**
 * Surface gives the gallery the theme's container and content colors instead of a transparent
 * background.
 */
internal val surfaceGalleryContentA: @Composable () -> Unit = {
    Surface {
        galleryContentA()
    }
}

internal val galleryContentB: @Composable () -> Unit = {
    SettingCardItemPreviewGallery()
}

internal val surfaceGalleryContentB: @Composable () -> Unit = {
    Surface {
        galleryContentB()
    }
}
