/*
 * Wraps themed buttons behind one API: each composable reads the current ThemeStyle from the
 * composition and hands its arguments to either a liquid-glass component or a Material component.
 * Material3 and Material3Expressive share a branch, so they render identically here. Color
 * defaults are read from MaterialTheme.colorScheme at call time, so they follow the enclosing
 * theme unless the caller overrides them.
 */
package com.elsalix.uikit.button

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.component.MaterialTintLiquidButton
import com.elsalix.uikit.infra.component.TintLiquidButton

/**
 * Filled button; buttonHeight, isLoading, leadingIcon and trailingIcon reach only the Material
 * branch.
 */
@Composable
fun ZafiroButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    buttonHeight: Dp = 56.dp,
    isLoading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // Reading the local ties this call to the provided style, so a change of style recomposes it
    // into the other branch.
    val style = LocalThemeStyle.current
    // 根据主题风格选择要渲染的按钮
    when (style) {
        ThemeStyle.LiquidGlass -> {
            // Receives only text, onClick, modifier, enabled and the two colors; the height,
            // loading flag and icons given to ZafiroButton are not forwarded here.
            MaterialTintLiquidButton(
                text = text,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                containerColor = containerColor,
                contentColor = contentColor
            )
        }

        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> {
            // MaterialButton names its height parameter height, so buttonHeight is renamed on the
            // way through.
            MaterialButton(
                text = text,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                containerColor = containerColor,
                contentColor = contentColor,
                height = buttonHeight,
                isLoading = isLoading,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
            )
        }
    }
}

/**
 * 填充色调按钮，按当前主题风格渲染
 *
 * @param text 按钮文字
 * @param onClick 点击回调
 * @param modifier 外部布局修饰
 * @param enabled 禁用后不可点击
 * @param lightContainerColor 亮色模式填充色
 * @param darkContainerColor 暗色模式填充色
 * @param contentColor 文字颜色
 * @param buttonHeight 按钮高度，默认 56dp
 * @param isLoading 是否处于加载状态
 * @param leadingIcon 前置图标（仅 Material3 风格使用）
 * @param trailingIcon 后置图标（仅 Material3 风格使用）
 */
@Composable
fun ZafiroTonalButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    lightContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    darkContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    buttonHeight: Dp = 56.dp,
    isLoading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val style = LocalThemeStyle.current
    // 根据主题风格选择要渲染的按钮
    when (style) {
        ThemeStyle.LiquidGlass -> {
            // The dark color is passed as the tint and the light color as the container; height
            // and loading are forwarded but the icons are not. Both color defaults are
            // primaryContainer, so the two modes look alike unless the caller sets them apart.
            TintLiquidButton(
                text = text,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                darkTintColor = darkContainerColor,
                lightContainerColor = lightContainerColor,
                contentColor = contentColor,
                buttonHeight = buttonHeight,
                isLoading = isLoading,
            )
        }

        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> {
            // Receives the same arguments as the liquid branch plus both icons, with buttonHeight
            // passed as height.
            MaterialTonalButton(
                text = text,
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                lightContainerColor = lightContainerColor,
                darkContainerColor = darkContainerColor,
                contentColor = contentColor,
                height = buttonHeight,
                isLoading = isLoading,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
            )
        }
    }
}
