package com.elsalix.uikit.infra

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.colorControls
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy
import com.kyant.backdrop.highlight.Highlight
import com.kyant.backdrop.shadow.Shadow

/**
 * 液态玻璃样式配置。
 *
 * 集中管理模糊强度、折射参数、颜色、阴影和高光等视觉效果。
 *
 * @param blurRadius 模糊半径曲线，根据是否暗模式返回不同的模糊值
 * @param refractionHeight 折射高度
 * @param refractionAmount 折射强度（相对于 Size）
 * @param depthEffect 是否开启边缘厚度效果
 * @param chromaticAberration 是否开启色散效果
 * @param vibrancy 是否开启 vibrancy 饱和度增强处理
 * @param brightness 亮度调整曲线，根据是否暗模式返回不同的亮度值
 * @param contrast 对比度调整曲线，根据是否暗模式返回不同的对比度值
 * @param saturation 饱和度调整曲线，根据是否暗模式返回不同的饱和度值
 * @param surfaceColor 表面色调提供函数，支持根据主题配置不同的颜色
 * @param highlightAlpha 高光透明度调整曲线，根据是否暗模式返回不同的透明度值
 * @param customHighlight 自定义高光效果，若返回非空则忽略 highlightAlpha
 * @param customShadow 自定义阴影效果，若返回非空则忽略 shadowRadius 与 shadowColor
 * @param shadowRadius 阴影半径
 * @param shadowColor 阴影颜色提供函数，支持根据是否暗模式返回不同的颜色
 * @param useOuterRim 是否描绘外缘亮边
 * @param supportInnerShadow 是否支持内阴影
 * @param innerShadowAlpha 内阴影透明度，根据是否暗模式返回不同的透明度值
 * @param scrimColor 浮层下方遮罩颜色，根据是否暗模式返回不同的颜色
 */
data class LiquidGlassStyle(
    val blurRadius: (isDarkTheme: Boolean) -> Dp,
    val refractionHeight: Dp = 6.dp,
    val refractionAmount: BackdropEffectScope.(Size) -> Float = { size -> size.height / 2f },
    val depthEffect: Boolean = true,
    val chromaticAberration: Boolean = true,
    val vibrancy: Boolean = true,
    val brightness: (isDarkTheme: Boolean) -> Float = { 0f },
    val contrast: (isDarkTheme: Boolean) -> Float = { 1f },
    val saturation: (isDarkTheme: Boolean) -> Float = { 1.5f },
    val surfaceColor: (isDarkTheme: Boolean, colorScheme: ColorScheme) -> Color,
    val highlightAlpha: (isDarkTheme: Boolean) -> Float = { if (it) 1f else 0.4f },
    val customHighlight: ((isDarkTheme: Boolean) -> Highlight?)? = null,
    val customShadow: ((isDarkTheme: Boolean) -> Shadow?)? = null,
    val shadowRadius: Dp = 12.dp,
    val shadowColor: (isDarkTheme: Boolean) -> Color = { isDarkTheme ->
        Color.Black.copy(alpha = if (isDarkTheme) 0.08f else 0.2f)
    },
    val useOuterRim: Boolean = false,
    val supportInnerShadow: Boolean = false,
    val innerShadowAlpha: (isDarkTheme: Boolean) -> Float = { 0.2f },
    val scrimColor: (isDarkTheme: Boolean) -> Color = { Color.Transparent },
) {
    /**
     * 为模糊层应用统一的 Backdrop 特效（模糊 + 折射 + vibrancy）。
     */
    fun applyEffects(effectScope: BackdropEffectScope, isDark: Boolean) {
        with(effectScope) {
            // When vibrancy is false, brightness, contrast and saturation are never called, so
            // those settings have no effect.
            if (vibrancy) {
                val b = brightness(isDark)
                val c = contrast(isDark)
                val s = saturation(isDark)
                // Exact match with the default values (0, 1, 1.5) takes the built-in vibrancy()
                // path. Changing a default saturation without changing this check moves default
                // styles onto colorControls.
                if (b == 0f && c == 1f && s == 1.5f) {
                    vibrancy()
                } else {
                    colorControls(b, c, s)
                }
            }
            // Color adjustment comes first, then blur, then lens. toPx uses the scope's density.
            blur(blurRadius(isDark).toPx())
            lens(
                refractionHeight = refractionHeight.toPx(),
                refractionAmount = refractionAmount(size),
                depthEffect = depthEffect,
                chromaticAberration = chromaticAberration
            )
        }
    }

    /**
     * 根据给定状态返回自定义或默认生成的高光参数。
     */
    fun highlight(isDarkTheme: Boolean): Highlight {
        // A custom highlight that returns null falls back to the ambient highlight. Its alpha is 1
        // in dark theme and 0.4 in light by default.
        return customHighlight?.invoke(isDarkTheme) ?: Highlight.Ambient.copy(
            alpha = highlightAlpha(isDarkTheme)
        )
    }

    /**
     * 返回浮层阴影配置。默认阴影的半径与颜色取自 [shadowRadius] 与 [shadowColor]。
     */
    fun shadow(isDarkTheme: Boolean): Shadow {
        // A custom shadow that returns null falls back to shadowRadius and shadowColor.
        return customShadow?.invoke(isDarkTheme) ?: Shadow(
            radius = shadowRadius,
            color = shadowColor(isDarkTheme)
        )
    }
}
