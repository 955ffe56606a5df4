/*
 * Renders one menu row and picks its look from the ambient theme style. LiquidGlass hands every
 * argument unchanged to LiquidMenuItem, and both Material 3 styles go to MaterialMenuItem. The
 * Material row collects its press state from its own interaction source and combines it with the
 * checked flag to pick an animated background. The same flags set the icon and text colours. A
 * click plays a context-click haptic before calling onClick. checked is tri-state: null and false
 * both render as unchecked, and only true shows the check mark.
 */
package com.elsalix.uikit.menu

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.LiquidMenuItem
import com.elsalix.uikit.infra.shape.G2FieldShape

/**
 * Zafiro MenuItem，根据当前主题风格选择 Liquid 或 Material 实现。
 */
@Composable
fun ZafiroMenuItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checked: Boolean? = null,
    leadingIcon: ImageVector? = null,
    trailingText: String? = null
) {
    // The style is read on every composition. Switching styles swaps which composable runs in this
    // slot, so state remembered inside the previous implementation is dropped.
    val themeStyle = LocalThemeStyle.current
    when (themeStyle) {
        ThemeStyle.LiquidGlass -> {
            LiquidMenuItem(
                title = title,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                checked = checked,
                leadingIcon = leadingIcon,
                trailingText = trailingText
            )
        }

        ThemeStyle.Material3,
        ThemeStyle.Material3Expressive -> {
            MaterialMenuItem(
                title = title,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                checked = checked,
                leadingIcon = leadingIcon,
                trailingText = trailingText
            )
        }
    }
}

/**
 * Builds the Material 3 row from a single Row. Only the Material3Expressive style changes its
 * shape; every other visual difference comes from checked, enabled and the press state.
 */
@Composable
fun MaterialMenuItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checked: Boolean? = null,
    leadingIcon: ImageVector? = null,
    trailingText: String? = null
) {
    val themeStyle = LocalThemeStyle.current
    val isExpressive = themeStyle == ThemeStyle.Material3Expressive
    // Collapses the nullable flag, so null behaves exactly like false everywhere below.
    val isChecked = checked == true
    val isDarkTheme = LocalAppDarkTheme.current
    val colorScheme = MaterialTheme.colorScheme

    val haptics = LocalHapticFeedback.current

    // 使用 InteractionSource 获取按压状态，用于切换背景颜色
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while the clickable below reports a press on this same source, and false again
    // on release or cancel.
    val isPressed by interactionSource.collectIsPressedAsState()

    // The smaller 12dp radius needs both the expressive style and a checked item. A checked item
    // under plain Material3 still gets 16dp.
    val itemShape = G2FieldShape(if (isExpressive && isChecked) 12.dp else 16.dp)

    // --- 背景逻辑 ---
    val targetBgColor = when {
        // 选中状态：按压时降低 secondaryContainer 的不透明度
        isChecked -> {
            if (isPressed) {
                // Lowering alpha to 0.82 makes the pressed checked row lighter than its unpressed
                // container instead of darker.
                colorScheme.secondaryContainer.copy(alpha = 0.82f)
            } else {
                colorScheme.secondaryContainer
            }
        }
        // 未选中且按下：8% 的叠加层（深色主题为白色，浅色主题为黑色）
        isPressed -> {
            // This branch is reached only when the item is unchecked, because the checked branch
            // is tested first. A checked item therefore never gets the 8% overlay.
            val statePressAlpha = 0.08f
            val stateColor = if (isDarkTheme) Color.White else Color.Black
            stateColor.copy(alpha = statePressAlpha)
        }
        // 默认完全透明
        else -> {
            Color.Transparent
        }
    }

    // 添加颜色过渡动画
    val animatedBgColor by animateColorAsState(
        targetValue = targetBgColor,
        animationSpec = tween(durationMillis = 240, easing = LinearOutSlowInEasing),
        label = "materialMenuItemBgColor"
    )

    // 内容色：禁用时降低不透明度，选中时使用 onSecondaryContainer
    val contentColor = when {
        // Disabled is tested before checked. A disabled checked row gets 38% onSurface text, yet
        // it keeps the secondaryContainer background, because targetBgColor ignores enabled.
        !enabled -> colorScheme.onSurface.copy(alpha = 0.38f)
        isChecked -> colorScheme.onSecondaryContainer
        else -> colorScheme.onSurface
    }

    // The outer 4/2dp padding sits outside the clip and the clickable, so the gap between rows is
    // neither tinted nor tappable. Clipping before background makes the colour follow the shape.
    // The inner 14/10dp padding lies inside the touch area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp)
            .clip(itemShape)
            .background(animatedBgColor)
            .clickable(
                interactionSource = interactionSource, // 注入 Source 捕获按压状态
                indication = null, // 关闭水波纹，按压反馈由背景颜色渐变提供
                enabled = enabled,
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
                    onClick()
                }
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (leadingIcon != null) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (enabled) {
                    if (isChecked) {
                        colorScheme.onSecondaryContainer
                    } else {
                        colorScheme.onSurfaceVariant
                    }
                } else {
                    colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                }
            )
        }

        // With trailingText, the title and that text are stacked in a column, and the extra text
        // sits under the title. The weight(1f) on the column, or on the lone title, takes the
        // leftover width and pushes the check icon to the row's end.
        if (trailingText != null) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = contentColor, // 复用上面计算的内容色
                    style = MaterialTheme.typography.bodyLarge,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = trailingText,
                    color = if (isChecked) {
                            colorScheme.onSecondaryContainer.copy(alpha = 0.8f)
                        } else {
                            colorScheme.onSurfaceVariant
                        },
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        } else {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = contentColor, // 复用上面计算的内容色
                style = MaterialTheme.typography.bodyLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The check mark depends only on checked and keeps the onSecondaryContainer tint even when
        // the item is disabled.
        if (isChecked) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Selected",
                modifier = Modifier.size(18.dp),
                tint = colorScheme.onSecondaryContainer // 选中状态下，Check Icon 的图标色统一使用对应容器的 onContainer 颜色
            )
        }
    }
}
