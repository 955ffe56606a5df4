/*
 * Shows a 40 dp circular small FAB inside AnimatedVisibility, fading in over 160 ms and out over
 * 100 ms as visible changes. bottomClearance is applied as bottom padding on the animated
 * container. One remembered interaction source feeds both the FAB and the squish, which applies
 * under Material3Expressive. Without an icon argument it draws an 18 dp rounded down-arrow.
 */
package com.elsalix.uikit.button

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.motion.springSquish

/**
 * Material scroll-to-bottom button: a 40 dp circle that fades in and out like the glass one, and
 * squishes while pressed in Material3Expressive.
 */
@Composable
fun MaterialScrollToBottomButton(
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    bottomClearance: Dp = 0.dp,
    icon: (@Composable () -> Unit)? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // No enabled check is made, unlike the filled and tonal buttons, because this button has no
    // enabled parameter.
    val squish = if (LocalThemeStyle.current == ThemeStyle.Material3Expressive) {
        Modifier.springSquish(interactionSource, 0.92f)
    } else {
        Modifier
    }
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.padding(bottom = bottomClearance),
        enter = fadeIn(animationSpec = tween(160)),
        exit = fadeOut(animationSpec = tween(100)),
    ) {
        // The FAB must receive the interactionSource that the squish modifier watches, or presses
        // would not reach the squish.
        SmallFloatingActionButton(
            onClick = onClick,
            modifier = squish.size(40.dp),
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            contentColor = MaterialTheme.colorScheme.onSurface,
            elevation = FloatingActionButtonDefaults.elevation(),
            interactionSource = interactionSource,
        ) {
            // A supplied icon replaces the default arrow entirely, including its content
            // description and its 18 dp size.
            if (icon != null) {
                icon()
            } else {
                Icon(
                    imageVector = Icons.Rounded.ArrowDownward,
                    contentDescription = "Scroll To Bottom Icon",
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}
