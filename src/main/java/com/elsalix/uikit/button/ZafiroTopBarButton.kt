/*
 * Picks the top-bar button implementation from the theme style in LocalThemeStyle and forwards
 * click, enabled state, bounds callback and content to it unchanged. LiquidGlass renders
 * ActionBarButton over a backdrop, while both Material styles render MaterialTopBarButton, which
 * takes no backdrop.
 */
package com.elsalix.uikit.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect

import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.infra.ActionBarButton

/**
 * 顶部操作按钮
 *
 * @param content 图标内容
 */
@Composable
fun ZafiroTopBarButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backdrop: Backdrop? = null,
    onButtonBoundsChanged: ((Rect) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Reading the composition local makes this call recompose when the provided theme style
    // changes, swapping the button type.
    val style = LocalThemeStyle.current

    when (style) {
        ThemeStyle.LiquidGlass -> {
            // ActionBarButton takes a non-null backdrop, so a null argument falls back to
            // emptyBackdrop().
            ActionBarButton(
                modifier = modifier,
                onClick = onClick,
                enabled = enabled,
                backdrop = backdrop ?: emptyBackdrop(),
                onButtonBoundsChanged = onButtonBoundsChanged,
                content = content
            )
        }

        // Both Material variants share one branch, so any backdrop passed in is ignored here.
        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> {
            MaterialTopBarButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                onButtonBoundsChanged = onButtonBoundsChanged,
                content = content
            )
        }
    }
}
