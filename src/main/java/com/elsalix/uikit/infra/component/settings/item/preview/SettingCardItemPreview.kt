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
    // Order matters: background comes before verticalScroll so it fills the whole viewport, and
    // padding comes after it so the 16/24dp insets scroll with the content instead of staying
    // fixed at the edges.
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

        // Each group card shows one use of SettingCardItem. All handlers are empty, so the gallery
        // only shows layout and colours.
        SettingsGroupCard(title = "1. 标准导航与状态项 (Non-expandable)") {
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "About Project",
                secondaryText = "版本信息与开源许可",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "Reset All Settings",
                secondaryText = "清空全部预设并回退默认值",
                tintedTitle = true,
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.ComposableSlot {
                    androidx.compose.material3.Text(
                        text = "重置",
                        color = androidx.compose.material3.MaterialTheme.colorScheme.error
                    )
                },
                onClick = {}
            )
        }

        SettingsGroupCard(title = "2. 组内行级开关项 (Non-expandable)") {
            // Both checked states are shown so each Switch appearance renders. The state is fixed,
            // since onClick does nothing.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "启用深色主题",
                secondaryText = "根据时间自动切换浅色 / 深色",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Switch(
                    checked = true
                ),
                onClick = {}
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "启用 ProtoBuf 缓存",
                secondaryText = "取关后方便下次无网络直接显示",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Switch(
                    checked = false
                ),
                onClick = {}
            )
        }

        SettingsGroupCard(title = "3. 可折叠滑块项 (Expandable · Auto Compaction)") {
            // "阈值 54%" matches the Slider value 0.54f below. With onValueChange empty, the slider
            // never moves and the preview stays static.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "Auto Compaction",
                secondaryText = "阈值 54%",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Switch(
                    checked = true
                ),
                isExpandable = true,
                onClick = {},
                onExpandedContentChanged = { expanded: Boolean ->
                    android.util.Log.d("SettingCardItemPreview", "Expanded $expanded")
                },
                expandedContent = {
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
        }

        SettingsGroupCard(title = "4. About 页面风格 (56dp 圆形大图标插槽)") {
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "GitHub Repository",
                secondaryText = "开源仓库与 Issue 反馈",
                leadingSlot = {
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
        }

        SettingsGroupCard(title = "5. Saved Configuration 风格 (单选选择器插槽)") {
            // The Row lets a selector button sit beside the item inside the group card, outside
            // the item's own trailing slot.
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // Row measures unweighted children first, so the button takes its own size and
                // weight(1f) gives the item only the width left over. The button therefore stays
                // on screen whatever the item's text length.
                com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    primaryText = "Default Profile",
                    secondaryText = "系统默认预设，最近使用",
                    isApplied = true,
                    onClick = {}
                )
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
        }

        SettingsGroupCard(title = "6. 极限超长文本压力测试 (Break-Length Stress)") {
            // The URL has no spaces to break at, so it checks how the title handles a single
            // unbreakable run. The secondary text checks long wrapping text next to a Switch with
            // tintedTitle on.
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "超长 URL 代理地址：https://super-long-domain-name.example.com/path/to/very/deep/directory/structure/v1/api/streaming/endpoint?key=abc123&token=xyz789_this_is_a_really_long_key_that_might_break_rendering",
                secondaryText = "当前连接异常，已在 5 秒后尝试重连。这是一段极长的状态报错日志讯息：Connection reset by peer. Remote host terminated because of idle timeout. Trace: 0x000000000000",
                tintedTitle = true,
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Switch(
                    checked = false
                ),
                onClick = {}
            )
        }

        // A plain Text replaces the group card title here because these items sit outside any
        // SettingsGroupCard. isStandalone = true has each one draw its own card.
        Text(
            text = "7. 散开独立卡片形态 (CardList 模式，各项自成卡片)",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        // The 12dp spacing separates the standalone cards, so they do not touch the way rows
        // inside a group do.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SettingCardItem(
                primaryText = "独立记忆项卡片 A",
                secondaryText = "支持未来直接在单卡片上绑定左滑删除手势",
                trailingSlot = SettingTrailingSlot.Chevron(),
                isStandalone = true,
                onClick = {}
            )
            SettingCardItem(
                primaryText = "独立记忆项卡片 B",
                secondaryText = "散开形态与聚拢形态共享同一套底座",
                trailingSlot = SettingTrailingSlot.Chevron(),
                isStandalone = true,
                onClick = {}
            )
        }

        SettingsGroupCard(title = "8. 表单输入与导航项混合对齐 (Name · Prompt · Proxy)") {
            // The text field sits directly above two items so their edges can be compared against
            // it for alignment.
            androidx.compose.material3.OutlinedTextField(
                value = "Creative Assistant",
                onValueChange = {},
                label = { androidx.compose.material3.Text("Profile Name") },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                singleLine = true
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "System Prompt",
                secondaryText = "你是一个严谨的技术代码助手...",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
            com.elsalix.uikit.infra.component.settings.item.SettingCardItem(
                primaryText = "Proxy",
                secondaryText = "本地 7890 → api.openai.com",
                trailingSlot = com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot.Chevron(),
                onClick = {}
            )
        }
    }
}

/**
 * Both previews use width 560dp so light and dark render at the same size.
 */
@Preview(name = "SettingCardItem 全景 · 浅色", showBackground = true, widthDp = 560)
@Composable
private fun SettingCardItemLightPreview() {
    // dynamicColor is off in both previews, so they differ only by darkTheme.
    BaseTheme(darkTheme = false, dynamicColor = false) {
        SettingCardItemPreviewGallery()
    }
}

@Preview(name = "SettingCardItem 全景 · 深色", showBackground = true, widthDp = 560)
@Composable
private fun SettingCardItemDarkPreview() {
    BaseTheme(darkTheme = true, dynamicColor = false) {
        SettingCardItemPreviewGallery()
    }
}
