/*
 * Draws a full-width settings row that tints its background while it is pressed or while a
 * highlight pulse runs, and fades the tint over 500 ms. One gesture handler sends taps either to
 * the trailing action or to the main click, depending on whether the tap lands inside a rectangle
 * given in window coordinates. Long presses go to the long-click callback with a fixed haptic.
 * Press handling and the pulse write the same background state, and accessibility actions expose
 * the click callbacks separately from the gesture handler.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * trailingActionBoundsInWindow must be in window coordinates to match positionInWindow.
 * onTrailingActionClick is reachable only through pointer taps, not through the accessibility
 * actions below.
 */
@Composable
fun SettingsItemSurface(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = 64.dp,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 20.dp),
    hapticFeedbackType: HapticFeedbackType? = HapticFeedbackType.ContextClick,
    highlightPulseKey: Any? = null,
    highlightPulseDurationMillis: Int = 500,
    shape: Shape = RectangleShape,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onTrailingActionClick: (() -> Unit)? = null,
    trailingActionBoundsInWindow: Rect? = null,
    content: @Composable RowScope.() -> Unit
) {
    val haptics = LocalHapticFeedback.current
    // The gesture and semantics lambdas read through these holders. The trailing bounds are not a
    // pointerInput key, so this holder is the only way a running detector sees new bounds.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val currentOnTrailingActionClick by rememberUpdatedState(onTrailingActionClick)
    val currentTrailingBounds by rememberUpdatedState(trailingActionBoundsInWindow)
    // Example: enabled with only onLongClick set still counts as interactive, while a disabled row
    // never does, whatever callbacks it has.
    val isInteractive = enabled && (
        currentOnClick != null ||
            currentOnTrailingActionClick != null ||
            currentOnLongClick != null
    )
    val transparent = Color.Transparent
    val pressedBackground = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    var backgroundColor by remember { mutableStateOf(transparent) }
    var surfaceOriginInWindow by remember { mutableStateOf(Offset.Zero) }
    val animatedBackgroundColor by animateColorAsState(
        targetValue = if (!isInteractive && (!enabled || highlightPulseKey == null)) {
            transparent
        } else {
            backgroundColor
        },
        animationSpec = tween(500),
        label = "settingsItemSurfaceBackground"
    )
    // A new non-null key restarts the pulse, cancelling any pulse still running. A null key starts
    // none, and a negative duration is treated as zero. A cancelled pulse still clears its highlight.
    LaunchedEffect(highlightPulseKey) {
        if (highlightPulseKey != null) {
            // The pulse colour is read when the effect starts, and a press release on the row
            // clears it early, since both write backgroundColor.
            backgroundColor = pressedBackground
            try {
                delay(highlightPulseDurationMillis.coerceAtLeast(0).toLong())
            } finally {
                backgroundColor = transparent
            }
        }
    }
    val interactiveModifier = if (isInteractive) {
        // Records the row origin on every placement. Before the first placement it stays
        // Offset.Zero, so tap hit-testing assumes the window origin.
        Modifier
            .onGloballyPositioned { coordinates ->
                surfaceOriginInWindow = coordinates.positionInWindow()
            }
            .pointerInput(
                currentOnClick,
                currentOnLongClick,
                currentOnTrailingActionClick,
                hapticFeedbackType
            ) {
                // With a null onLongPress, detectTapGestures does not time out a held press, so a
                // long hold followed by release still ends in onTap.
                val onLongPress: ((Offset) -> Unit)? = if (currentOnLongClick != null) {
                    {
                        // This always uses the LongPress haptic, independent of
                        // hapticFeedbackType, which applies only to taps.
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        currentOnLongClick?.invoke()
                    }
                } else {
                    null
                }
                detectTapGestures(
                    onLongPress = onLongPress,
                    onPress = {
                        backgroundColor = pressedBackground
                        try {
                            // Returns on release or cancellation. The finally block clears the
                            // tint in both cases and also when the pointerInput coroutine is
                            // restarted.
                            tryAwaitRelease()
                        } finally {
                            backgroundColor = transparent
                        }
                    },
                    onTap = { localOffset ->
                        hapticFeedbackType?.let(haptics::performHapticFeedback)
                        val trailingBounds = currentTrailingBounds
                        val trailingAction = currentOnTrailingActionClick
                        // Tap offset is local; shift it into window coordinates to hit-test the trailing action.
                        if (
                            trailingAction != null &&
                            trailingBounds != null &&
                            trailingBounds.contains(localOffset + surfaceOriginInWindow)
                        ) {
                            // The trailing action takes precedence, and the main onClick is not
                            // called for the same tap.
                            trailingAction.invoke()
                        } else {
                            currentOnClick?.invoke()
                        }
                    }
                )
            }
    } else {
        Modifier
    }
    // Semantics are attached even when the row is not interactive, so a disabled row is still
    // reported as disabled.
    val accessibilityModifier = Modifier.semantics {
        if (!enabled) {
            disabled()
        }
        if (enabled && currentOnClick != null) {
            onClick {
                currentOnClick?.invoke()
                // Returning true reports the action as handled.
                true
            }
        }
        if (enabled && currentOnLongClick != null) {
            onLongClick {
                currentOnLongClick?.invoke()
                true
            }
        }
    }
    // Clip comes before background so the tint follows the shape. The gesture modifiers sit before
    // padding, so the padded area is touchable, and tap offsets share their origin with the
    // recorded window position.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(animatedBackgroundColor, shape)
            .heightIn(min = minHeight)
            .then(accessibilityModifier)
            .then(interactiveModifier)
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
