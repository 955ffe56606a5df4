/*
 * Builds one scrollable gallery of settings rows and renders it twice as Android Studio previews,
 * once in a light theme and once in a dark one. Each numbered section places a few SettingCardItem
 * rows, each showing one leading, trailing or expandable slot variant, inside a SettingsGroupCard.
 * A divider and one of the shared ColumnScope content lambdas declared below then follow. Most
 * rows take empty handlers and fixed values, so they only show layout. toggleCardContent,
 * sliderCardContent, selectorCardContent and textFieldCardContent instead keep their values in
 * remembered state and write them back from their callbacks.
 */
package com.elsalix.uikit.infra.component.settings.item.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.base.BaseTheme
import com.elsalix.uikit.infra.component.SettingsGroupCard
import com.elsalix.uikit.infra.component.settings.item.SettingCardItem
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.elsalix.uikit.infra.component.SettingExpandableTextItem
import com.elsalix.uikit.infra.component.SettingsItemDivider
import com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot
import com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot

/**
 * SettingCardItem V1 架构全景预览
 *
 * 展示：
 * - 群组宿主中的导航、开关、可折叠与插槽项
 * - 散开独立卡片形态
 * - 表单输入与导航项混合对齐
 */
@Composable
internal fun SettingCardItemPreviewGallery() {
    // Modifier order matters here. background comes before verticalScroll, so it fills the visible
    // area and does not move. padding comes after it and so belongs to the scrolled content: the
    // 16dp and 24dp insets scroll along with the sections. spacedBy(24.dp) puts 24dp between the
    // heading and each section.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text(
            text = "SettingCardItem V1 架构全景试水 Preview",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface
        )

        // Each group card shows one use of SettingCardItem, then its sample rows below a divider.
        // The first rows' handlers are empty, so they only show layout and colours.
        SettingsGroupCard(title = "1. 标准导航与状态项 (Non-expandable)") {
            // The fully qualified name resolves to the same SettingCardItem as the import. onClick
            // = {} makes a tap do nothing, so this row only shows the Chevron trailing slot beside
            // a summary.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "About Project",
                summary = "版本信息与开源许可",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            // Custom takes any composable. Here a Text coloured with colorScheme.error stands in
            // the trailing position where the previous row shows its chevron.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "Reset All Settings",
                summary = "清空全部预设并回退默认值",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Custom {
                    androidx.compose.material3.Text(
                        text = "重置",
                        color = androidx.compose.material3.MaterialTheme.colorScheme.error
                    )
                },
                onClick = {}
            )
            SettingsItemDivider()
            // providerCardContent has a ColumnScope receiver, so this call compiles only because
            // the SettingsGroupCard content block supplies one. The same holds for every
            // *CardContent call below.
            providerCardContent()
        }

        SettingsGroupCard(title = "2. 组内行级开关项 (Non-expandable)") {
            // Both toggles here get a constant checked value and an empty onClick, so a tap never
            // flips them. toggleCardContent below shows the stateful form.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "启用深色主题",
                summary = "根据时间自动切换浅色 / 深色",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Toggle(
                    checked = true
                ),
                onClick = {}
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "启用 ProtoBuf 缓存",
                summary = "取关后方便下次无网络直接显示",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Toggle(
                    checked = false
                ),
                onClick = {}
            )
            SettingsItemDivider()
            toggleCardContent()
        }

        SettingsGroupCard(title = "3. 可折叠滑块项 (Expandable · Auto Compaction)") {
            // Unlike sliderCardContent, this item passes no isExpanded. Its onExpandedChange only
            // logs each call to Logcat under the tag SettingCardItemPreview.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "Auto Compaction",
                summary = "阈值 54%",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Toggle(
                    checked = true
                ),
                onClick = {},
                onExpandedChange = { expanded: Boolean ->
                    android.util.Log.d("SettingCardItemPreview", "Expanded $expanded")
                },
                expandableSlot = com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot.Custom {
                    // The value is a constant 0.54f and onValueChange is empty, so the thumb stays
                    // at 0.54f after a drag. With the Slider default range of 0f..1f, 0.54f
                    // matches the 54% in the summary.
                    androidx.compose.material3.Slider(
                        value = 0.54f,
                        onValueChange = {},
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                top = 8.dp,
                                bottom = 16.dp
                            )
                    )
                }
            )
            SettingsItemDivider()
            sliderCardContent()
        }

        SettingsGroupCard(title = "4. About 页面风格 (56dp 圆形大图标插槽)") {
            // The leading Custom slot draws a filled 56dp circle of a fixed colour in place of an
            // icon. Compare aboutCardContent, which fills the same spot with the built-in
            // CircularIcon slot.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "GitHub Repository",
                summary = "开源仓库与 Issue 反馈",
                leadingSlot = com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot.Custom {
                    // 56dp 圆形大图标
                    androidx.compose.foundation.Canvas(
                        modifier = androidx.compose.ui.Modifier.size(56.dp),
                        onDraw = {
                            drawCircle(color = androidx.compose.ui.graphics.Color(0xFF6A4A3A))
                        }
                    )
                },
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            SettingsItemDivider()
            aboutCardContent()
        }

        SettingsGroupCard(title = "5. Saved Configuration 风格 (单选选择器插槽)") {
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // weight(1f) measures this item after the FilledIconButton. The item takes
                // whatever width the button leaves, and the button keeps its own size at the end
                // of the row.
                com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    title = "Default Profile",
                    summary = "系统默认预设，最近使用",
                    leadingSlot = com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot.Selector(selected = true),
                    onClick = {}
                )
                // The button sits beside SettingCardItem in the Row, not inside it, so its onClick
                // is separate from the row's. Both handlers are empty here.
                androidx.compose.material3.FilledIconButton(
                    onClick = {},
                    colors = androidx.compose.material3.IconButtonDefaults.filledIconButtonColors(
                        containerColor = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                        contentColor = androidx.compose.material3.MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    androidx.compose.material3.Text("✓")
                }
            }
            SettingsItemDivider()
            selectorCardContent()
        }

        SettingsGroupCard(title = "6. 极限超长文本压力测试 (Break-Length Stress)") {
            // The URL has no spaces to break at, so it checks how the title handles a single
            // unbreakable run. The secondary text checks long wrapping text next to a
            // Toggle.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "超长 URL 代理地址：https://super-long-domain-name.example.com/path/to/very/deep/directory/structure/v1/api/streaming/endpoint?key=abc123&token=xyz789_this_is_a_really_long_key_that_might_break_rendering",
                summary = "当前连接异常，已在 5 秒后尝试重连。这是一段极长的状态报错日志讯息：Connection reset by peer. Remote host terminated because of idle timeout. Trace: 0x000000000000",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Toggle(
                    checked = false
                ),
                onClick = {}
            )
            SettingsItemDivider()
            // longTitleCardContent adds a PlainIcon leading slot and a long trailing Preview text
            // to the same long-text check.
            longTitleCardContent()
        }

        // A plain Text replaces the group card title here because these items sit outside any
        // SettingsGroupCard. isStandaloneCard = true has each one draw its own card.
        Text(
            text = "7. 散开独立卡片形态 (CardList 模式，各项自成卡片)",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        // This is a plain Column, not a SettingsGroupCard, so the 12dp gaps between the two
        // standalone cards come from here.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingCardItem(
                title = "独立记忆项卡片 A",
                summary = "支持未来直接在单卡片上绑定左滑删除手势",
                trailingSlot = SettingTrailingSlot.Chevron(),
                isStandaloneCard = true,
                onClick = {}
            )
            SettingCardItem(
                title = "独立记忆项卡片 B",
                summary = "散开形态与聚拢形态共享同一套底座",
                trailingSlot = SettingTrailingSlot.Chevron(),
                isStandaloneCard = true,
                onClick = {}
            )
        }

        SettingsGroupCard(title = "8. 表单输入与导航项混合对齐 (Name · Prompt · Proxy)") {
            // The field shows a fixed value and drops edits through an empty onValueChange, so
            // typed text never appears. It only checks how a full-width text field lines up with
            // the rows after it. textFieldCardContent keeps its values in state instead.
            androidx.compose.material3.OutlinedTextField(
                value = "Creative Assistant",
                onValueChange = {},
                label = { androidx.compose.material3.Text("Profile Name") },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                singleLine = true
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "System Prompt",
                summary = "你是一个严谨的技术代码助手...",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                title = "Proxy",
                summary = "本地 7890 → api.openai.com",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            SettingsItemDivider()
            // textFieldCardContent repeats this mix of text input and navigation rows, but with
            // editable remembered values.
            textFieldCardContent()
        }
    }
}

/**
 * Three rows go from fullest to barest: Preview text with a chevron, Preview text without one,
 * then a title-only row with a plain Chevron. The trailing slot can be compared across them, and
 * every handler is empty.
 */
internal val providerCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "模型提供商",
        summary = "管理当前可用的模型提供商、默认端点和模型选择入口。",
        trailingSlot = SettingTrailingSlot.Preview(
            text = "DeepSeek",
            showChevron = true
        ),
        onClick = {}
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "服务运行状态 (无箭头 · 自动吞并 32dp 箭头预算)",
        trailingSlot = SettingTrailingSlot.Preview(
            text = "Stopped",
            showChevron = false
        ),
        onClick = {}
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "仅标题基础项",
        trailingSlot = SettingTrailingSlot.Chevron(),
        onClick = {}
    )
}

/**
 * Each toggle keeps its checked value in its own remembered state, and the only write shown is the
 * row's onClick flipping it. The Toggle slot only receives the value. The states last while this
 * lambda stays in the composition.
 */
internal val toggleCardContent: @Composable ColumnScope.() -> Unit = {
    var checked by remember { mutableStateOf(true) }
    SettingCardItem(
        title = "启用本地工具调用",
        summary = "允许模型在回答过程中调度已启用的本地 Python 工具与 MCP 服务。",
        trailingSlot = SettingTrailingSlot.Toggle(
            checked = checked
        ),
        onClick = { checked = !checked }
    )

    SettingsItemDivider()

    var titleOnlyChecked by remember { mutableStateOf(false) }
    SettingCardItem(
        title = "仅标题开关项",
        trailingSlot = SettingTrailingSlot.Toggle(
            checked = titleOnlyChecked
        ),
        onClick = { titleOnlyChecked = !titleOnlyChecked }
    )
}

/**
 * The item starts expanded and passes both isExpanded and onExpandedChange, so sliderExpanded
 * controls expansion. sliderValue starts at 95f, the top of the 0f..95f range. The Preview text
 * truncates it with toInt(): 95f reads "95%", and 4.75f would read "4%". If the slot hands steps
 * to a Material3 Slider, 19 stops between the ends make 20 intervals of 4.75 each.
 */
internal val sliderCardContent: @Composable ColumnScope.() -> Unit = {
    var sliderExpanded by remember { mutableStateOf(true) }
    var sliderValue by remember { mutableFloatStateOf(95f) }
    SettingCardItem(
        title = "Auto compaction threshold",
        summary = "Trigger auto compaction when context history reaches this ratio",
        isExpanded = sliderExpanded,
        onExpandedChange = { sliderExpanded = it },
        trailingSlot = SettingTrailingSlot.Preview(text = "${sliderValue.toInt()}%", showChevron = true),
        expandableSlot = SettingExpandableSlot.Slider(
            value = sliderValue,
            valueRange = 0f..95f,
            steps = 19,
            startLabel = "0%",
            endLabel = "95%",
            onValueChange = { sliderValue = it }
        )
    )
}

/**
 * A single item: the leading slot is the built-in CircularIcon with the Material Info icon, and
 * the trailing Preview shows a fixed version string with a chevron.
 */
internal val aboutCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "关于 Zafiro",
        summary = "开源本地优先智能语音助手客户端",
        leadingSlot = SettingLeadingSlot.CircularIcon(
            imageVector = Icons.Default.Info
        ),
        trailingSlot = SettingTrailingSlot.Preview(text = "v1.2.0", showChevron = true),
        onClick = {}
    )
}

/**
 * activeConfig holds the index of the chosen row, 0 or 1. Each Selector compares it with its own
 * index, so exactly one row reads selected, and tapping a row writes that row's index. The start
 * value 0 selects the first row.
 */
internal val selectorCardContent: @Composable ColumnScope.() -> Unit = {
    var activeConfig by remember { mutableStateOf(0) }

    SettingCardItem(
        title = "DeepSeek-V3 生产配置",
        summary = "deepseek-chat · https://api.deepseek.com/v1",
        leadingSlot = SettingLeadingSlot.Selector(selected = activeConfig == 0),
        trailingSlot = SettingTrailingSlot.ActionText("编辑", true),
        onClick = { activeConfig = 0 }
    )

    SettingsItemDivider()

    SettingCardItem(
        title = "Claude-3.5-Sonnet 备用配置",
        summary = "claude-3-5-sonnet-20241022 · 官方代理端点",
        leadingSlot = SettingLeadingSlot.Selector(selected = activeConfig == 1),
        trailingSlot = SettingTrailingSlot.ActionText("编辑", true),
        onClick = { activeConfig = 1 }
    )
}

/**
 * Title, summary and trailing Preview text are all long at once, together with a PlainIcon leading
 * slot. The row has to fit every text area at the same time.
 */
internal val longTitleCardContent: @Composable ColumnScope.() -> Unit = {
    SettingCardItem(
        title = "这是一个非常非常长的设置项标题用来全面测试突破两行显示上限时的排版表现效果",
        summary = "这是一段非常详尽的技术说明文案，深入测试上下文历史截断与智能总结触发时机，同样超出了两行显示的边界",
        leadingSlot = SettingLeadingSlot.PlainIcon(imageVector = Icons.Default.Settings),
        trailingSlot = SettingTrailingSlot.Preview(
            text = "https://api.openai.com/v1/chat/completions/very/long/path",
            showChevron = true
        ),
        onClick = {}
    )
}

/**
 * name and proxy are remembered strings. Each SettingExpandableTextItem reads its string as value
 * and replaces it through onValueChange, so edits last while this lambda stays composed. The
 * Prompt row between them passes Preview arguments by position, text first and then showChevron.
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
        trailingSlot = SettingTrailingSlot.Preview("Global fallback", true),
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

internal val lightGalleryContent: @Composable () -> Unit = {
    SettingCardItemPreviewGallery()
}

/**
 * The Surface gives the gallery a background and content colour from the enclosing theme. The
 * light and dark variants differ only in which BaseTheme wraps them.
 */
internal val lightSurfaceGalleryContent: @Composable () -> Unit = {
    Surface {
        lightGalleryContent()
    }
}

/**
 * This is identical to lightGalleryContent. The dark look comes only from the darkTheme = true
 * that SettingCardItemDarkPreview passes to BaseTheme.
 */
internal val darkGalleryContent: @Composable () -> Unit = {
    SettingCardItemPreviewGallery()
}

internal val darkSurfaceGalleryContent: @Composable () -> Unit = {
    Surface {
        darkGalleryContent()
    }
}

/**
 * widthDp = 560 fixes the preview width, so the long-text rows wrap at the same width in both
 * previews.
 */
@Preview(name = "SettingCardItem 全景 · 浅色", showBackground = true, widthDp = 560)
@Composable
private fun SettingCardItemLightPreview() {
    // Both previews pass dynamicColor = false, so the pair differs only in darkTheme.
    BaseTheme(darkTheme = false, dynamicColor = false) {
        lightSurfaceGalleryContent()
    }
}

@Preview(name = "SettingCardItem 全景 · 深色", showBackground = true, widthDp = 560)
@Composable
private fun SettingCardItemDarkPreview() {
    BaseTheme(darkTheme = true, dynamicColor = false) {
        darkSurfaceGalleryContent()
    }
}
