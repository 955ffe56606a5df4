/*
 * Shows a modal dialog that is not drawn where it is called: MaterialDialog hands a drawing lambda
 * to the dialog host read from LocalLiquidDialogHostState, under an id that stays the same across
 * recompositions, and the host renders MaterialDialogSurface. MaterialDialogSurface draws a
 * full-screen scrim and a centred, scaled panel, then stacks the optional slots inside the panel.
 * Registration happens after each successful composition, and the entry is removed when the call
 * site leaves composition. The panel stays hidden for one frame after it first appears, so its
 * fade and scale animate in rather than starting at their end values.
 */
package com.elsalix.uikit.dialog

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.LocalLiquidDialogHostState
import com.elsalix.uikit.infra.nextLiquidDialogHostEntryId
import com.elsalix.uikit.infra.shape.G2FieldShape

@Composable
fun MaterialDialog(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    dismissOnBackgroundTap: Boolean = true,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    actions: @Composable (RowScope.() -> Unit)? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
) {
    // Without a provided host state there is nowhere to draw, so composition fails at once with an
    // IllegalStateException.
    val host = LocalLiquidDialogHostState.current
        ?: error("MaterialDialog must be used inside LiquidScreen")
    // The id is remembered, so recompositions reuse it, while each call site of MaterialDialog
    // gets its own entry in the host.
    val entryId = remember { nextLiquidDialogHostEntryId() }

    // SideEffect runs after every successful composition, so the host always receives a lambda
    // that captures the current visible flag, modifier and slot lambdas rather than stale ones.
    SideEffect {
        host.upsert(entryId, visible) {
            MaterialDialogSurface(
                visible = visible,
                onDismissRequest = onDismissRequest,
                modifier = modifier,
                dismissOnBackgroundTap = dismissOnBackgroundTap,
                title = title,
                text = text,
                actions = actions,
                content = content
            )
        }
    }
    // The entry is removed when this call site leaves composition, or when the host or id changes.
    DisposableEffect(host, entryId) {
        onDispose { host.remove(entryId) }
    }
}

@Composable
private fun MaterialDialogSurface(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    dismissOnBackgroundTap: Boolean = true,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    actions: @Composable (RowScope.() -> Unit)? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
) {
    val themeStyle = LocalThemeStyle.current
    val colors = MaterialTheme.colorScheme
    val scrimColor = colors.scrim.copy(alpha = 0.32f)
    val panelShape = G2FieldShape(28.dp)
    // On the first composition effectiveVisible is false even if visible is true; it becomes true
    // only after the frame wait below.
    var dialogMounted by remember { mutableStateOf(false) }
    val effectiveVisible = visible && dialogMounted

    // 稍微延迟一帧弹框显示
    LaunchedEffect(Unit) {
        // withFrameNanos suspends until the next frame, which gives the first frame a hidden state
        // that the enter animations can start from.
        withFrameNanos { }
        dialogMounted = true
    }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Each time the dialog becomes shown, focus is cleared with force and the soft keyboard is
    // hidden, so a text field behind the scrim does not keep input.
    LaunchedEffect(effectiveVisible) {
        if (effectiveVisible) {
            focusManager.clearFocus(force = true)
            keyboardController?.hide()
        }
    }

    // Back presses reach onDismissRequest only while the dialog is shown; while hidden, the
    // handler is disabled and back goes to other handlers.
    BackHandler(enabled = effectiveVisible) {
        onDismissRequest()
    }

    // The spec is picked by direction and recomputed when effectiveVisible flips, so the new
    // target animates with it: expressive style uses a bouncy spring to open and a 140 ms tween to
    // close, and other styles use 200 ms and 150 ms tweens.
    val scaleAnimationSpec = if (themeStyle == ThemeStyle.Material3Expressive) {
        if (effectiveVisible) {
            spring<Float>(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessMediumLow
            )
        } else {
            tween<Float>(durationMillis = 140, easing = FastOutLinearInEasing)
        }
    } else {
        if (effectiveVisible) {
            tween<Float>(durationMillis = 200, easing = FastOutSlowInEasing)
        } else {
            tween<Float>(durationMillis = 150, easing = FastOutLinearInEasing)
        }
    }

    // For example, in expressive style the scale moves from 0.88 to 1 on open and may overshoot
    // past 1 because of the spring; other styles start from 0.9.
    val panelScale by animateFloatAsState(
        targetValue = if (effectiveVisible) 1f else if (themeStyle == ThemeStyle.Material3Expressive) 0.88f else 0.9f,
        animationSpec = scaleAnimationSpec,
        label = "materialDialogPanelScale"
    )

    // During the 150 ms fade-out the content stays composed, so the panel shrinks while it fades.
    AnimatedVisibility(
        visible = effectiveVisible,
        enter = fadeIn(animationSpec = tween(durationMillis = 120, easing = LinearEasing)),
        exit = fadeOut(animationSpec = tween(durationMillis = 150, easing = FastOutLinearInEasing))
    ) {
        BoxWithConstraints(
            modifier = modifier
                .fillMaxSize()
                .imePadding(),
            contentAlignment = Alignment.Center
        ) {
            // 限制面板的宽度和高度
            val horizontalMargin = 24.dp
            val verticalMargin = 24.dp
            // Width example: maxWidth 411dp gives 363dp, capped to 360dp; maxWidth 300dp gives
            // 252dp, and the minimum becomes 200dp; below 48dp both limits become 0dp.
            val panelMaxWidth = (maxWidth - horizontalMargin * 2).coerceAtLeast(0.dp).coerceAtMost(360.dp)
            val panelMinWidth = panelMaxWidth.coerceAtMost(200.dp)
            // The height limit has no upper cap; content taller than it scrolls inside the panel.
            val panelMaxHeight = (maxHeight - verticalMargin * 2).coerceAtLeast(0.dp)
            val scrollState = rememberScrollState()
            val bgInteractionSource = remember { MutableInteractionSource() }
            val panelInteractionSource = remember { MutableInteractionSource() }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(scrimColor)
                    .clickable(
                        interactionSource = bgInteractionSource,
                        indication = null
                    ) {
                        // A tap on the scrim dismisses only when dismissOnBackgroundTap is set;
                        // otherwise the tap is still consumed and has no effect.
                        if (dismissOnBackgroundTap) {
                            onDismissRequest()
                        }
                    }
            )

            // The scale layer comes before the padding, so it scales the whole padded panel around
            // its centre.
            Surface(
                modifier = Modifier
                    .graphicsLayer {
                        scaleX = panelScale
                        scaleY = panelScale
                    }
                    .padding(horizontal = horizontalMargin, vertical = verticalMargin)
                    .widthIn(min = panelMinWidth, max = panelMaxWidth)
                    .heightIn(max = panelMaxHeight)
                    .clickable(
                        interactionSource = panelInteractionSource,
                        indication = null,
                        onClick = { },
                    ),
                shape = panelShape,
                color = colors.surfaceContainerHigh,
                tonalElevation = 6.dp,
                shadowElevation = 6.dp
            ) {
                // The padding is applied after verticalScroll, so it scrolls with the content
                // instead of staying fixed at the panel edges.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Slots are drawn in this order: title, text, content, actions; a null slot is
                    // skipped, and spacedBy puts 16dp only between the slots that are present.
                    title?.invoke()
                    text?.invoke()
                    content?.invoke(this)
                    actions?.let {
                        // Actions are right-aligned with 8dp gaps, and their top padding adds 8dp
                        // to the 16dp column spacing.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(
                                8.dp,
                                Alignment.End
                            ),
                            verticalAlignment = Alignment.CenterVertically,
                            content = it
                        )
                    }
                }
            }
        }
    }
}
