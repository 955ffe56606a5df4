/*
 * Draws the top bar's background and records it into chromeBackdrop so other chrome can sample it.
 * On API 33 and up, it blurs contentBackdrop and then runs a shader. The shader fades the blurred
 * content and a surfaceContainerHigh tint away toward the bar's bottom edge, and makes the tint
 * solid across the status-bar inset. Older devices get a flat tinted box instead. barAlpha drives
 * the fade on both paths.
 */
package com.elsalix.uikit.infra.internal

import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.BackdropEffectScope
import com.kyant.backdrop.drawPlainBackdrop
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.effect
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.infra.LiquidGlassPresets

@Composable
internal fun LiquidTopBarBackground(
    contentBackdrop: LayerBackdrop,
    chromeBackdrop: LayerBackdrop,
    chromeHeight: Dp,
    buttonSlotHeight: Dp,
    topInset: Dp,
    barAlpha: Float,
    modifier: Modifier = Modifier,
) {
    // Density turns the dp inputs into pixels, because the shader compares them against coord,
    // which is in pixels.
    val density = LocalDensity.current
    // Runtime shaders are only available from API 33; older devices get a plain tinted background.
    if (Build.VERSION.SDK_INT >= 33) {
        val isDarkTheme = LocalAppDarkTheme.current
        val surfaceHigh = MaterialTheme.colorScheme.surfaceContainerHigh
        // Blur radius and tint strength come from the top-bar preset and change with the dark
        // theme.
        val blurRadius = LiquidGlassPresets.topBar.blurRadius(isDarkTheme)
        val tintIntensity = LiquidGlassPresets.topBar.tintIntensity(isDarkTheme)
        val topInsetPx = with(density) { topInset.toPx() }

        // The fade starts halfway down the button slot below the inset. For example, a 24dp inset
        // and a 48dp slot give 48dp, which is 96px at density 2. Above that line the content keeps
        // full strength, and it drops to zero at the bar's bottom.
        val fadeStartY = with(density) { (topInset + buttonSlotHeight / 2).toPx() }
        // barAlpha is applied here as layer alpha and again in the shader as progress, so a value
        // of 0.5 scales the shader's output by 0.5 twice.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(chromeHeight)
                .graphicsLayer { alpha = barAlpha }
                .drawPlainBackdrop(
                    backdrop = contentBackdrop,
                    shape = { RectangleShape },
                    effects = {
                        blur(blurRadius.toPx())
                        runtimeShaderEffect(
                            "ActionBarProgressiveBlur_v3",
                            """
                                uniform shader content;
                                uniform float2 size;
                                layout(color) uniform half4 tint;
                                uniform float tintIntensity;
                                uniform float progress;
                                uniform float fadeStartY;
                                uniform float topInset;

                                half4 main(float2 coord) {
                                    // 从 fadeStartY（标题中线）向下衰减至 size.y 归零完全透明
                                    float blurAlpha = smoothstep(size.y, fadeStartY, coord.y) * progress;
                                    float tintAlpha = smoothstep(size.y, fadeStartY, coord.y) * progress;

                                    // 向上到达屏幕顶部（0 ~ topInset 状态栏区间）时，底色浓度平滑升至 1.0，呈现纯正的 surfaceContainerHigh 原生背景色
                                    float topSolidFactor = smoothstep(topInset, 0.0, coord.y);
                                    float currentTintIntensity = mix(tintIntensity, 1.0, topSolidFactor);

                                    return mix(content.eval(coord) * blurAlpha, tint * tintAlpha, currentTintIntensity);
                                }
                            """.trimIndent(),
                            "content",
                        ) {
                            // These uniforms are set again each time the effects are rebuilt, so
                            // changes to size, theme colour or barAlpha reach the shader.
                            setFloatUniform("size", size.width, size.height)
                            // The tint is passed as ARGB. Because the shader declares it as
                            // layout(color), it gets colour-space conversion.
                            setColorUniform("tint", surfaceHigh.toArgb())
                            setFloatUniform("tintIntensity", tintIntensity)
                            setFloatUniform("progress", barAlpha)
                            setFloatUniform("fadeStartY", fadeStartY)
                            // In the shader, the tint weight rises from tintIntensity at topInset
                            // to 1.0 at y = 0, so the status-bar band shows the plain surface
                            // colour.
                            setFloatUniform("topInset", topInsetPx)
                        }
                    },
                    exportedBackdrop = chromeBackdrop,
                ),
        )
    } else {
        // This path has no blur. It still registers chromeBackdrop through layerBackdrop, so
        // anything sampling it gets the tinted box.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(chromeHeight)
                .layerBackdrop(chromeBackdrop)
                .background(color = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = barAlpha)),
        )
    }
}

/**
 * Runs [shaderString] over the backdrop as a runtime shader effect, with the backdrop bound to the
 * uniform [uniformShaderName]. The shader is compiled once per [key] by the scope's cache; [block]
 * sets its other uniforms each time the effects are built.
 */
@RequiresApi(33)
private fun BackdropEffectScope.runtimeShaderEffect(
    key: String,
    shaderString: String,
    uniformShaderName: String,
    block: RuntimeShader.() -> Unit,
) {
    // The shader is looked up by key, and block sets the uniforms on that instance.
    val shader = obtainRuntimeShader(key, shaderString).apply(block)
    // uniformShaderName must match the shader's "uniform shader" declaration, which is "content"
    // above, for the backdrop to be bound as its input.
    effect(RenderEffect.createRuntimeShaderEffect(shader, uniformShaderName))
}
