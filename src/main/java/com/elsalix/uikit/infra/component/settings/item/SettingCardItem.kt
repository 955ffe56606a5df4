/*
 * Builds a settings card in Compose: a header row with leading, centre and trailing slots, and an
 * optional section below it that opens and closes with isExpanded. SettingCardItem works out two
 * actions from enabled, onClick, the expandable slot and the trailing slot: one for a tap on the
 * card and one for a tap on the trailing control. It hands both to SettingsItemSurface.
 * SettingHeaderRowLayout records the window bounds of the row and its two trailing boxes, widens
 * them into a touch rectangle inside an effect, and passes that up through a callback into a state
 * owned by SettingCardItem, which forwards it to the surface. The chevron angle is animated once
 * in SettingCardItem and handed down as a plain float, so every trailing arrow turns by the same
 * amount.
 */
package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.control.ZafiroSlider
import com.elsalix.uikit.control.ZafiroSwitch
import com.elsalix.uikit.infra.component.SettingsItemSurface
import com.elsalix.uikit.infra.shape.G2CardShape

import kotlin.math.max
import kotlin.math.min

/**
 * Draws one settings card. isExpanded is hoisted: the card never changes its own expansion and
 * only asks the caller through onExpandedChange. A disabled card gets neither a card action nor a
 * trailing action. isStandaloneCard makes the card clip and paint itself with shape and
 * containerColor. Otherwise it draws no background and the surface uses the extra-small theme
 * shape. highlightPulseKey and its duration go straight to the surface.
 */
@Composable
fun SettingCardItem(
    title: String,
    modifier: Modifier = Modifier,
    summary: String? = null,
    leadingSlot: SettingLeadingSlot = SettingLeadingSlot.None,
    trailingSlot: SettingTrailingSlot = SettingTrailingSlot.None,
    expandableSlot: SettingExpandableSlot = SettingExpandableSlot.None,
    isExpanded: Boolean = false,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    enabled: Boolean = true,
    isStandaloneCard: Boolean = false,
    shape: Shape = G2CardShape(SettingsTokens.cardCornerRadius),
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    highlightPulseKey: Any? = null,
    highlightPulseDurationMillis: Int = 500,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null
) {
    // Any slot other than None counts as expandable, so Slider, Custom and Link all get the
    // animated section and can be opened by a card tap.
    val hasExpandableContent = expandableSlot !is SettingExpandableSlot.None
    
    // A preview slot without a lock width follows whether the card can expand
    val resolvedTrailingSlot = remember(trailingSlot, hasExpandableContent) {
        // Example: Preview(lockWidth = null) on a card with an expandable slot becomes lockWidth =
        // true, so its text fills the width and sits at the right edge. An explicit true or false
        // is kept as given. Keying remember on both inputs keeps the same copy across
        // recompositions.
        if (trailingSlot is SettingTrailingSlot.Preview && trailingSlot.lockWidth == null) {
            trailingSlot.copy(lockWidth = hasExpandableContent)
        } else {
            trailingSlot
        }
    }

    // This is the action for a tap inside the trailing bounds. An ActionText with onClick keeps
    // its own handler even when the card has none. A toggle gets a separate trailing action only
    // when the card also has onClick, so a card tap runs onClick while a trailing tap flips the
    // switch.
    val rowTrailingAction = when {
        !enabled -> null
        resolvedTrailingSlot is SettingTrailingSlot.ActionText &&
            resolvedTrailingSlot.onClick != null -> resolvedTrailingSlot.onClick
        resolvedTrailingSlot is SettingTrailingSlot.Toggle && resolvedTrailingSlot.enabled &&
            resolvedTrailingSlot.onCheckedChange != null && onClick != null -> {
            val toggleCallback = resolvedTrailingSlot.onCheckedChange
            val toggleChecked = resolvedTrailingSlot.checked
            // The lambda flips the checked value seen at composition: with checked true, the
            // callback receives false. Keying on both values builds a fresh lambda when either
            // changes.
            remember(toggleCallback, toggleChecked) { { onToggleClick(toggleCallback, toggleChecked) } }
        }
        else -> null
    }

    // Card tap priority: nothing when disabled, then the caller's onClick, then expand or collapse
    // when there is expandable content and a listener, then flipping an enabled toggle. Example: a
    // toggle card with no onClick and no expandable slot flips the switch from anywhere on the
    // card.
    val cardOnClick = when {
        !enabled -> null
        onClick != null -> onClick
        hasExpandableContent && onExpandedChange != null -> {
            // Calls onExpandedChange with the opposite of isExpanded. The card only shows the
            // change after the caller passes the new value back in.
            remember(onExpandedChange, isExpanded) { { onExpandedToggle(onExpandedChange, isExpanded) } }
        }
        resolvedTrailingSlot is SettingTrailingSlot.Toggle &&
            resolvedTrailingSlot.enabled &&
            rowTrailingAction == null -> {
            val toggleCallback = resolvedTrailingSlot.onCheckedChange
            if (toggleCallback != null) {
                // Keyed on the whole slot, so a new checked value produces a new lambda that
                // negates it.
                remember(toggleCallback, resolvedTrailingSlot) { { onToggleTrailingClick(toggleCallback, resolvedTrailingSlot) } }
            } else {
                null
            }
        }
        else -> null
    }

    // SettingCardItemRowContent writes the trailing control's bounds here; the surface receives them only
    // while a trailing action exists.
    val rowTrailingActionBounds = remember { mutableStateOf<Rect?>(null) }
    // The angle is 0 degrees when collapsed and 90 when expanded. It animates whenever isExpanded
    // changes, even when no chevron is drawn.
    val chevronRotation = animateFloatAsState(
        targetValue = if (isExpanded) 90f else 0f,
        animationSpec = tween(SettingsTokens.ArrowAnimationDurationMs, easing = FastOutSlowInEasing),
        label = "settingCardChevronRotation"
    )
    // Built as a lambda so SettingsItemSurface places the row inside its own RowScope. The card
    // action and the bounds state reach the row through this closure.
    val rowContent: @Composable RowScope.() -> Unit = {
        SettingCardItemRowContent(
            leadingSlot = leadingSlot,
            title = title,
            summary = summary,
            effectiveTrailingSlot = resolvedTrailingSlot,
            enabled = enabled,
            effectiveOnClick = cardOnClick,
            animatedChevronRotation = chevronRotation,
            trailingActionBounds = rowTrailingActionBounds
        )
    }

    // The clip comes before the background, so everything the surface and the expanded section
    // draw stays inside shape.
    val baseModifier = if (isStandaloneCard) {
        modifier.fillMaxWidth().clip(shape).background(containerColor, shape)
    } else {
        modifier.fillMaxWidth()
    }

    // The column holds the header surface with the expandable section below it, so both share the
    // card's clip and background when the card is standalone.
    Column(modifier = baseModifier) {
        // The surface receives both actions. trailingActionBoundsInWindow is read from the state
        // during this composition, so each new rectangle from the row recomposes the card. Without
        // a trailing action, null is passed even if bounds remain in the state.
        SettingsItemSurface(
                enabled = enabled,
                minHeight = SettingsTokens.itemMinHeight,
                contentPadding = SettingsTokens.contentPadding,
                highlightPulseKey = highlightPulseKey,
                highlightPulseDurationMillis = highlightPulseDurationMillis,
                shape = if (isStandaloneCard) shape else MaterialTheme.shapes.extraSmall,
                onClick = cardOnClick,
                onLongClick = onLongClick,
                onTrailingActionClick = rowTrailingAction,
                trailingActionBoundsInWindow = if (rowTrailingAction != null) rowTrailingActionBounds.value else null,
                content = rowContent
            )

        // The section is composed only for a real slot. It expands and fades in, then shrinks and
        // fades out, with one duration and easing, so height and alpha finish together.
        if (hasExpandableContent) {
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(animationSpec = tween(SettingsTokens.ExpandAnimationDurationMs, easing = FastOutSlowInEasing)) + fadeIn(animationSpec = tween(SettingsTokens.ExpandAnimationDurationMs, easing = FastOutSlowInEasing)),
                exit = shrinkVertically(animationSpec = tween(SettingsTokens.ExpandAnimationDurationMs, easing = FastOutSlowInEasing)) + fadeOut(animationSpec = tween(SettingsTokens.ExpandAnimationDurationMs, easing = FastOutSlowInEasing))
            ) {
                SettingCardItemExpandContent(expandableSlot, enabled)
            }
        }
    }
}

/**
 * The callback receives the opposite of checked.
 */
private fun onToggleClick(callback: (Boolean) -> Unit, checked: Boolean) {
    callback(!checked)
}

/**
 * The listener receives the opposite of the current expansion; the card itself stores nothing.
 */
private fun onExpandedToggle(onExpandedChange: (Boolean) -> Unit, isExpanded: Boolean) {
    onExpandedChange(!isExpanded)
}

/**
 * Precondition: effectiveTrailingSlot must be a Toggle, or the cast throws. cardOnClick only
 * builds this call inside its Toggle branch.
 */
private fun onToggleTrailingClick(
    callback: (Boolean) -> Unit,
    effectiveTrailingSlot: SettingTrailingSlot
) {
    val ts = effectiveTrailingSlot as SettingTrailingSlot.Toggle
    callback(!ts.checked)
}

/**
 * Lets the row write the trailing rectangle into the MutableState owned by SettingCardItem as if
 * it were a plain property.
 */
private var MutableState<Rect?>.trailingActionBounds: Rect?
    get() = value
    set(rect) { value = rect }

/**
 * The value is read where the row content is composed, so each animation frame recomposes that row
 * content with the new angle.
 */
private val State<Float>.chevronRotation: Float
    get() = value

/**
 * Bridges the card and the generic header layout: it turns the animated State into the current
 * angle and turns the bounds state into a setter callback.
 */
@Composable
private fun RowScope.SettingCardItemRowContent(
    leadingSlot: SettingLeadingSlot,
    title: String,
    summary: String?,
    effectiveTrailingSlot: SettingTrailingSlot,
    enabled: Boolean,
    effectiveOnClick: (() -> Unit)?,
    animatedChevronRotation: State<Float>,
    trailingActionBounds: MutableState<Rect?>
) {
    SettingHeaderRowLayout(
        leadingSlot = leadingSlot,
        title = title,
        summary = summary,
        trailingSlot = effectiveTrailingSlot,
        animatedChevronRotation = animatedChevronRotation.chevronRotation,
        enabled = enabled,
        onCardClick = effectiveOnClick,
        // Remembered so the callback instance stays stable across recompositions
        onTrailingBoundsChanged = remember {
            { rect: Rect? -> trailingActionBounds.trailingActionBounds = rect }
        },
    )
}

/**
 * Shows the expandable slot under the header. The AnimatedVisibilityScope receiver only limits
 * where this can be called; the body does not use it.
 */
@Composable
private fun AnimatedVisibilityScope.SettingCardItemExpandContent(
    expandableSlot: SettingExpandableSlot,
    enabled: Boolean
) {
    SettingExpandableSlotContent(
        expandableSlot = expandableSlot,
        enabled = enabled,
    )
}

/**
 * Lays out one header row as four boxes tagged Leading, Center, Preview and Action.
 * SettingHeaderMeasurePolicy sizes and places them, keyed on the trailing slot and the gutter in
 * pixels. Each box is composed every time, even when its slot draws nothing, so the policy
 * receives all four. titleColor and summaryColor override the enabled-based defaults. When
 * onTrailingBoundsChanged is given, it receives the trailing touch rectangle or null.
 */
@Composable
fun SettingHeaderRowLayout(
    leadingSlot: SettingLeadingSlot,
    title: String,
    summary: String?,
    trailingSlot: SettingTrailingSlot,
    animatedChevronRotation: Float = 0f,
    enabled: Boolean = true,
    titleColor: Color? = null,
    summaryColor: Color? = null,
    onCardClick: (() -> Unit)? = null,
    onTrailingBoundsChanged: ((Rect?) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // The gutter is rounded to whole pixels because a measure policy places children in Int
    // pixels.
    val gutterPx = with(density) { SettingsTokens.slotGutter.roundToPx() }
    // All three are window coordinates, like the bounds SettingsItemSurface hit-tests. A change
    // to any of them restarts the effect below.
    var rowBounds by remember { mutableStateOf<Rect?>(null) }
    var previewBounds by remember { mutableStateOf<Rect?>(null) }
    var actionBounds by remember { mutableStateOf<Rect?>(null) }

    // Reports the touch area of the trailing action, stretched to the row's padding.
    LaunchedEffect(rowBounds, previewBounds, actionBounds, trailingSlot) {
        // Without a listener nothing is computed and no bounds are reported.
        if (onTrailingBoundsChanged == null) return@LaunchedEffect

        // Only an ActionText with onClick or a Toggle with onCheckedChange has a tappable trailing
        // area. For every other slot, or when the handler is missing, sending null clears any
        // earlier rectangle.
        val hasAction = when (trailingSlot) {
            is SettingTrailingSlot.ActionText -> trailingSlot.onClick != null
            is SettingTrailingSlot.Toggle -> trailingSlot.onCheckedChange != null
            else -> false
        }
        if (!hasAction) {
            onTrailingBoundsChanged(null)
            return@LaunchedEffect
        }

        // A box positioned with zero width or height, as when the slot draws nothing there, is
        // ignored.
        val validPreview = previewBounds?.takeIf { it.width > 0f && it.height > 0f }
        val validAction = actionBounds?.takeIf { it.width > 0f && it.height > 0f }
        if (validPreview == null && validAction == null) {
            onTrailingBoundsChanged(null)
            return@LaunchedEffect
        }

        // Until the row itself has been positioned, the effect stops without reporting, so the
        // last reported value stays. The effect runs again once rowBounds arrives, because
        // rowBounds is one of its keys.
        val row = rowBounds ?: return@LaunchedEffect

        // These are the left and right edges of the two trailing boxes taken together. At least
        // one box is valid here, so the MAX_VALUE and MIN_VALUE fallbacks are not reached.
        val unionLeft = listOfNotNull(validPreview?.left, validAction?.left).minOrNull() ?: Float.MAX_VALUE
        val unionRight = listOfNotNull(validPreview?.right, validAction?.right).maxOrNull() ?: Float.MIN_VALUE

        // The reported area is at least 64 dp wide, however narrow the control is.
        val minCtaWidthPx = with(density) { 64.dp.toPx() }

        // These are the same content paddings given to SettingsItemSurface, so the rectangle
        // reaches from the row's edges out to the surface's edges. The right padding is resolved
        // for left-to-right.
        val contentRightPx = with(density) { SettingsTokens.contentPadding.calculateRightPadding(LayoutDirection.Ltr).toPx() }
        val contentTopPx = with(density) { SettingsTokens.contentPadding.calculateTopPadding().toPx() }
        val contentBottomPx = with(density) { SettingsTokens.contentPadding.calculateBottomPadding().toPx() }

        // Example at density 1, with right padding 16 px and top and bottom padding 12 px, action
        // box left 300 and right 348, and row right 360, top 50, bottom 106: right = max(364, 376)
        // = 376, and left = min(300 − 8 = 292, 376 − 64 = 312) = 292.
        var finalRight = max(unionRight + contentRightPx, row.right + contentRightPx)
        var finalLeft = min(unionLeft - with(density) { 8.dp.toPx() }, finalRight - minCtaWidthPx)
        // Vertically the area covers the whole row plus the top and bottom padding, not just the
        // control's own height; the example above gives top 38 and bottom 118.
        val finalTop = row.top - contentTopPx
        var finalBottom = row.bottom + contentBottomPx

        // The rectangle is in window coordinates, matching what the surface receives as
        // trailingActionBoundsInWindow.
        onTrailingBoundsChanged(Rect(finalLeft, finalTop, finalRight, finalBottom))
    }

    // rowBounds comes from the Layout itself, so it spans all four boxes across the full width.
    Layout(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { rowBounds = it.boundsInWindow() },
        content = {
            Box(
                modifier = Modifier.layoutId(SettingHeaderSlotId.Leading),
            ) {
                SettingLeadingSlotContent(leadingSlot, enabled)
            }
            Box(
                modifier = Modifier.layoutId(SettingHeaderSlotId.Center),
            ) {
                SettingCenterContent(
                    title = title,
                    summary = summary,
                    enabled = enabled,
                    titleColor = titleColor,
                    summaryColor = summaryColor,
                )
            }
            Box(
                modifier = Modifier
                    .layoutId(SettingHeaderSlotId.Preview)
                    .onGloballyPositioned { previewBounds = it.boundsInWindow() },
            ) {
                // The Preview box holds Preview and ActionText text, ValueText and Control
                // content. The Action box holds the chevrons, the switch, Custom content and the
                // Control's expand icon.
                SettingTrailingPreviewContent(
                    trailingSlot = trailingSlot,
                    enabled = enabled,
                    summaryColor = summaryColor,
                )
            }
            Box(
                modifier = Modifier
                    .layoutId(SettingHeaderSlotId.Action)
                    .onGloballyPositioned { actionBounds = it.boundsInWindow() },
            ) {
                // onCardClick lets the switch and the Control icon fall back to the card action.
                SettingTrailingActionContent(
                    trailingSlot = trailingSlot,
                    animatedChevronRotation = animatedChevronRotation,
                    enabled = enabled,
                    actionColor = summaryColor,
                    onCardClick = onCardClick,
                )
            }
        },
        measurePolicy = remember(trailingSlot, gutterPx) { SettingHeaderMeasurePolicy(trailingSlot, gutterPx) }
    )
}

private fun getRowBounds(rowBounds: MutableState<Rect>): Rect = rowBounds.value

private fun setRowBounds(rowBounds: MutableState<Rect>, value: Rect) {
    rowBounds.value = value
}

private fun getPreviewBounds(previewBounds: MutableState<Rect>): Rect = previewBounds.value

private fun setPreviewBounds(previewBounds: MutableState<Rect>, value: Rect) {
    previewBounds.value = value
}

private fun getActionBounds(actionBounds: MutableState<Rect>): Rect = actionBounds.value

private fun setActionBounds(actionBounds: MutableState<Rect>, value: Rect) {
    actionBounds.value = value
}

// Records the window bounds of the preview slot once it has been positioned.
private fun onPreviewPositioned(previewBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    setPreviewBounds(previewBounds, coords.boundsInWindow())
}

// Records the window bounds of the action slot once it has been positioned.
private fun onActionPositioned(actionBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    setActionBounds(actionBounds, coords.boundsInWindow())
}

// Records the window bounds of the whole row once it has been positioned.
private fun onRowPositioned(rowBounds: MutableState<Rect>, coords: LayoutCoordinates) {
    setRowBounds(rowBounds, coords.boundsInWindow())
}

/**
 * Draws the leading slot. Built-in icons use the slot's tint if it has one, otherwise
 * onSurfaceVariant, set to 38% alpha when the card is disabled. Custom content is drawn as given,
 * with no tint, size or enabled state applied.
 */
@Composable
private fun SettingLeadingSlotContent(
    leadingSlot: SettingLeadingSlot,
    enabled: Boolean,
) {
    val defaultTint =
        if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        }

    when (leadingSlot) {
        is SettingLeadingSlot.None -> Unit

        is SettingLeadingSlot.PlainIcon -> {
            Icon(
                imageVector = leadingSlot.imageVector,
                contentDescription = leadingSlot.contentDescription,
                modifier = Modifier.size(SettingsTokens.PlainIconSize),
                tint = leadingSlot.tint ?: defaultTint,
            )
        }

        is SettingLeadingSlot.PlainPainter -> {
            Icon(
                painter = leadingSlot.painter,
                contentDescription = leadingSlot.contentDescription,
                modifier = Modifier.size(SettingsTokens.PlainIconSize),
                tint = leadingSlot.tint ?: defaultTint,
            )
        }

        is SettingLeadingSlot.CircularIcon -> {
            // The circle uses the slot's containerColor or surfaceContainerHighest. It is not
            // dimmed on a disabled card; only the icon tint is.
            Box(
                modifier =
                    Modifier
                        .size(SettingsTokens.CircularIconContainerSize)
                        .clip(CircleShape)
                        .background(
                            leadingSlot.containerColor ?: MaterialTheme.colorScheme.surfaceContainerHighest,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // painter wins when both are set. With neither, only the filled circle is drawn.
                when {
                    leadingSlot.painter != null -> {
                        Icon(
                            painter = leadingSlot.painter,
                            contentDescription = leadingSlot.contentDescription,
                            modifier = Modifier.size(SettingsTokens.CircularIconInnerSize),
                            tint = leadingSlot.tint ?: defaultTint,
                        )
                    }

                    leadingSlot.imageVector != null -> {
                        Icon(
                            imageVector = leadingSlot.imageVector,
                            contentDescription = leadingSlot.contentDescription,
                            modifier = Modifier.size(SettingsTokens.CircularIconInnerSize),
                            tint = leadingSlot.tint ?: defaultTint,
                        )
                    }
                }
            }
        }

        is SettingLeadingSlot.Selector -> {
            // The radio icon is clickable only when onSelect is set. A tap plays the
            // text-handle-move haptic first, then calls onSelect. Its contentDescription is null,
            // so it gives accessibility services no label of its own.
            val hapticFeedback = LocalHapticFeedback.current
            val selectorIcon =
                if (leadingSlot.selected) {
                    Icons.Default.RadioButtonChecked
                } else {
                    Icons.Default.RadioButtonUnchecked
                }
            val selectorTint =
                if (leadingSlot.selected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    // copy replaces the alpha rather than scaling it, so an unselected selector
                    // shows at 0.45 alpha whether or not the card is enabled. A selected one uses
                    // primary and ignores enabled.
                    defaultTint.copy(alpha = 0.45f)
                }

            Icon(
                imageVector = selectorIcon,
                contentDescription = null,
                modifier =
                    Modifier
                        .size(SettingsTokens.SelectorSize)
                        .then(
                            if (leadingSlot.onSelect != null) {
                                Modifier.clickable {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                    leadingSlot.onSelect()
                                }
                            } else {
                                Modifier
                            },
                        ),
                tint = selectorTint,
            )
        }

        is SettingLeadingSlot.Icon -> SettingItemIcon(
            icon = leadingSlot.icon,
            tint = leadingSlot.tint,
            size = leadingSlot.size,
            background = leadingSlot.background,
            contentDescription = leadingSlot.contentDescription,
            enabled = enabled,
        )

        is SettingLeadingSlot.Custom -> {
            leadingSlot.content()
        }
    }
}

// Plays a context-click haptic, then selects the selector slot.
private fun settingLeadingSlotHapticSelect(
    haptics: HapticFeedback,
    leadingSlot: SettingLeadingSlot,
) {
    haptics.performHapticFeedback(HapticFeedbackType.ContextClick)
    (leadingSlot as SettingLeadingSlot.Selector).onSelect?.invoke()
}

/**
 * Draws the title over an optional summary. An explicit color wins over the enabled-based default,
 * so a caller's color is not dimmed on a disabled card. A null or blank summary is left out
 * entirely, which also drops the spacing between the two lines.
 */
@Composable
private fun SettingCenterContent(
    title: String,
    summary: String?,
    enabled: Boolean,
    titleColor: Color? = null,
    summaryColor: Color? = null,
) {
    val finalTitleColor = titleColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    }
    val finalSummaryColor = summaryColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(SettingsTokens.textSpacing),
    ) {
        // The title uses titleMedium with only the font size replaced by the token, and ends in an
        // ellipsis after MaxTitleLines lines.
        Text(
            text = title,
            style =
                MaterialTheme.typography.titleMedium
                    .copy(
                        fontSize = SettingsTokens.titleFontSize,
                    ),
            color = finalTitleColor,
            maxLines = SettingsTokens.MaxTitleLines,
            overflow = TextOverflow.Ellipsis,
        )

        if (!summary.isNullOrBlank()) {
            // The summary is indented from the title by summaryStartIndent and ends in an ellipsis
            // after MaxSummaryLines lines.
            Text(
                text = summary,
                modifier =
                    Modifier.padding(
                        start = SettingsTokens.summaryStartIndent,
                    ),
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.summaryFontSize,
                            lineHeight = SettingsTokens.summaryLineHeight,
                        ),
                color = finalSummaryColor,
                maxLines = SettingsTokens.MaxSummaryLines,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun SettingTrailingPreviewContent(
    trailingSlot: SettingTrailingSlot,
    enabled: Boolean,
    summaryColor: Color? = null,
) {
    // When given, summaryColor replaces the enabled-based default for Preview text, but the
    // Preview slot's own textColor still wins over both.
    val defaultTextColor = summaryColor ?: if (enabled) {
        MaterialTheme.colorScheme.onSurfaceVariant
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
    }

    // Preview with lockWidth true fills the width, so End alignment pins the text to the right
    // edge; false or null keeps it wrapped. ActionText ignores enabled and is never dimmed.
    // ValueText and Control draw here too; every other slot type draws nothing here.
    when (trailingSlot) {
        is SettingTrailingSlot.Preview ->
            Text(
                text = trailingSlot.text,
                modifier = if (trailingSlot.lockWidth == true) Modifier.fillMaxWidth() else Modifier,
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.previewFontSize,
                        ),
                color = trailingSlot.textColor ?: defaultTextColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )

        is SettingTrailingSlot.ActionText ->
            Text(
                text = trailingSlot.text,
                style =
                    MaterialTheme.typography.bodyMedium
                        .copy(
                            fontSize = SettingsTokens.previewFontSize,
                            fontWeight = FontWeight.SemiBold,
                        ),
                color =
                    summaryColor
                        ?: MaterialTheme.colorScheme.primary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
            )

        is SettingTrailingSlot.Control -> trailingSlot.content()

        is SettingTrailingSlot.ValueText -> {
            // The column is padded by twice the plain icon size on each side. Both lines fall back
            // to onSurfaceVariant when summaryColor is null or fully transparent, and neither is
            // dimmed on a disabled card.
            Column(
                modifier = Modifier.padding(
                    horizontal = SettingsTokens.PlainIconSize * 2,
                ),
                verticalArrangement = Arrangement.spacedBy(SettingsTokens.textSpacing),
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = trailingSlot.primaryText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // A null or empty secondary line is omitted; a line made only of spaces is still
                // drawn.
                if (!trailingSlot.secondaryText.isNullOrEmpty()) {
                    Text(
                        text = trailingSlot.secondaryText,
                        style = MaterialTheme.typography.bodySmall,
                        color = summaryColor?.takeIf { it.alpha != 0f } ?: MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }

        is SettingTrailingSlot.Chevron -> {
            // Chevron draws its arrow in the Action box; here it only leaves an empty spacer.
            Spacer(Modifier)
        }

        is SettingTrailingSlot.Toggle, is SettingTrailingSlot.Custom -> {}

        SettingTrailingSlot.None -> Unit
    }
}

/**
 * Draws the Action box for each trailing slot type. Arrow tints fall back from the slot tint to
 * actionColor, then to the enabled-based default. Only Chevron, Preview and Control arrows follow
 * the card's expansion angle; the ActionText arrow never turns.
 */
@Composable
private fun SettingTrailingActionContent(
    trailingSlot: SettingTrailingSlot,
    animatedChevronRotation: Float,
    enabled: Boolean,
    actionColor: Color? = null,
    onCardClick: (() -> Unit)? = null,
) {
    // Chevron/Preview/ActionText 箭头颜色 fallback 到默认值
    val defaultIconTint = actionColor ?: if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
    else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)

    when (trailingSlot) {
        is SettingTrailingSlot.None -> Unit

        is SettingTrailingSlot.Chevron -> {
            // Zero means no fixed angle. For example, rotationZ 0 follows the card's animation to
            // 90 when expanded, while rotationZ 180 holds the arrow at 180 whatever the state.
            val resolvedRotation =
                if (trailingSlot.rotationZ != 0f) trailingSlot.rotationZ else animatedChevronRotation
            // A slot painter replaces the default arrow.
            Icon(
                painter = trailingSlot.painter ?: rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowRight),
                contentDescription = trailingSlot.contentDescription,
                modifier = Modifier
                    .size(SettingsTokens.chevronSize)
                    .graphicsLayer { rotationZ = resolvedRotation },
                tint = trailingSlot.tint ?: defaultIconTint,
            )
        }

        is SettingTrailingSlot.Preview -> {
            if (trailingSlot.showChevron) {
                val resolvedRotation =
                    if (trailingSlot.chevronRotationZ != 0f) trailingSlot.chevronRotationZ else animatedChevronRotation
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier
                        .size(SettingsTokens.chevronSize)
                        .graphicsLayer { rotationZ = resolvedRotation },
                    tint = defaultIconTint,
                )
            }
        }

        is SettingTrailingSlot.Toggle -> {
            // The switch is enabled only when both the card and the slot are. Without its own
            // onCheckedChange, it falls back to the card action and ignores the new value, so the
            // switch then acts like a tap on the card.
            val switchEnabled = enabled && trailingSlot.enabled
            val onCheckedChange: (Boolean) -> Unit = trailingSlot.onCheckedChange ?: remember(onCardClick) {
                { _: Boolean -> onCardClick?.invoke() }
            }
            ZafiroSwitch(
                modifier = Modifier.semantics {
                    // A description is set only when the slot has one.
                    trailingSlot.contentDescription?.let { contentDescription = it }
                },
                checked = trailingSlot.checked,
                onCheckedChange = onCheckedChange,
                enabled = switchEnabled,
                thumbContent = trailingSlot.thumbContent?.let { content ->
                    { content(trailingSlot.checked) }
                },
            )
        }

        is SettingTrailingSlot.ActionText -> {
            // 这里只处理 showChevron 箭头颜色
            if (trailingSlot.showChevron) {
                // ActionText only adds an arrow here, since its text is drawn in the Preview box.
                // The arrow does not rotate with expansion.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(SettingsTokens.chevronSize),
                    tint = defaultIconTint,
                )
            }
        }

        is SettingTrailingSlot.Custom -> {
            // Custom content gets a row with 8 dp between items, centred vertically, and the
            // content lambda receives this RowScope.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                trailingSlot.content(this)
            }
        }

        is SettingTrailingSlot.ValueText -> Unit

        // A Control brings an expand chevron beside its content.
        is SettingTrailingSlot.Control -> {
            // The expand icon takes its own tap because propagateTouch is false, and it calls the
            // card action, which on an expandable card without onClick toggles expansion. It turns
            // with the card's animated angle and is clickable only when the card is enabled.
            SettingActionIcon(
                modifier = Modifier.rotate(animatedChevronRotation),
                icon = Icons.Outlined.ExpandMore,
                enabled = enabled,
                color = actionColor,
                onClick = { onCardClick?.invoke() },
                propagateTouch = false,
            )
        }
    }
}

/**
 * Draws the section under the header for each expandable slot type.
 */
@Composable
private fun SettingExpandableSlotContent(
    expandableSlot: SettingExpandableSlot,
    enabled: Boolean,
) {
    when (expandableSlot) {
        is SettingExpandableSlot.None -> Unit

        is SettingExpandableSlot.Slider -> {
            // Steps change the layout only under the LiquidGlass theme style. Elsewhere, or with
            // steps 0, the row is centred with 8 dp vertical padding. Steps are still passed to
            // the slider in every style.
            val isLiquid = LocalThemeStyle.current == ThemeStyle.LiquidGlass
            val hasSteps = isLiquid && expandableSlot.steps > 0

            // With steps, the row is top-aligned and each label sits in a 44 dp tall box, so
            // labels line up in a fixed band at the top rather than centring on the whole row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = SettingsTokens.contentPaddingStart,
                        vertical = if (hasSteps) 12.dp else 8.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = if (hasSteps) Alignment.Top else Alignment.CenterVertically,
            ) {
                // A null or blank label is skipped. The start label is padded on its end side and
                // the end label on its start side, leaving 16 dp plus the slider's 4 dp between
                // each label and the slider.
                SliderEdgeLabel(expandableSlot.startLabel, hasSteps, Alignment.CenterStart, Modifier.padding(end = 16.dp))
                // A weight of 1 gives the slider all the width left after the labels. It is
                // enabled only when both the card and the slot are, and its commit and finish
                // callbacks pass through unchanged.
                ZafiroSlider(
                    value = expandableSlot.value,
                    onValueChange = expandableSlot.onValueChange,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    enabled = enabled && expandableSlot.enabled,
                    valueRange = expandableSlot.valueRange,
                    steps = expandableSlot.steps,
                    onValueCommit = expandableSlot.onValueCommit,
                    onValueChangeFinished = expandableSlot.onValueChangeFinished,
                )
                SliderEdgeLabel(expandableSlot.endLabel, hasSteps, Alignment.CenterEnd, Modifier.padding(start = 16.dp))
            }
        }

        is SettingExpandableSlot.Custom -> {
            // Custom content is padded at start, end and bottom, with no top padding, so it sits
            // directly under the header.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = SettingsTokens.contentPaddingStart,
                        end = SettingsTokens.contentPaddingEnd,
                        bottom = SettingsTokens.contentPaddingBottom,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = expandableSlot.content,
            )
        }

        is SettingExpandableSlot.Link -> {
            // A Link follows only the card's enabled flag, since the slot carries no enabled state
            // of its own here.
            SettingItemButtonContent(
                slot = expandableSlot,
                enabled = enabled,
            )
        }
    }
}

/**
 * The icon of a [SettingLeadingSlot.Icon]. With a background it sits centred in a filled circle of
 * the circular-icon container size; without one it is drawn bare.
 */
@Composable
private fun SettingItemIcon(
    icon: ImageVector,
    tint: Color?,
    size: Dp,
    background: Color?,
    contentDescription: String?,
    enabled: Boolean,
) {
    val defaultTint =
        if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        }
    // Without a background, the box wraps the icon at the slot's size. With one, the box is the
    // fixed circle size and the icon is centred in it.
    Box(
        modifier = if (background != null) {
            Modifier
                .size(SettingsTokens.CircularIconContainerSize)
                .clip(CircleShape)
                .background(background)
        } else {
            Modifier
        },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(size),
            tint = tint ?: defaultTint,
        )
    }
}

/**
 * A trailing icon. With propagateTouch false the icon takes the tap itself; with true it only
 * draws, and the tap reaches the card underneath.
 */
@Composable
private fun SettingActionIcon(
    icon: ImageVector,
    enabled: Boolean,
    color: Color?,
    onClick: () -> Unit,
    propagateTouch: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a rotation passed in turns the whole icon. Clipping to
    // a circle before clickable keeps the touch ripple round.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = modifier
            .size(SettingsTokens.chevronSize)
            .then(
                if (propagateTouch) {
                    Modifier
                } else {
                    Modifier.clip(CircleShape).clickable(enabled = enabled, onClick = onClick)
                },
            ),
        tint = color ?: if (enabled) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
        },
    )
}

/**
 * The expanded content of a [SettingExpandableSlot.Link]: one text button, aligned with the row's
 * content padding.
 */
@Composable
private fun SettingItemButtonContent(
    slot: SettingExpandableSlot.Link,
    enabled: Boolean,
) {
    // A disabled card greys out the button and blocks its onClick.
    TextButton(
        onClick = slot.onClick,
        enabled = enabled,
        modifier = Modifier.padding(
            start = SettingsTokens.contentPaddingStart,
            bottom = SettingsTokens.contentPaddingBottom,
        ),
    ) {
        Text(
            text = slot.text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

// One end label of the slider row; a null or blank label draws nothing.
@Composable
private fun SliderEdgeLabel(label: String?, hasSteps: Boolean, alignment: Alignment, padding: Modifier) {
    // With steps, the box is 44 dp tall and the label sits at the vertical centre of that band on
    // the given side. Without steps, the box wraps the text. softWrap false together with the
    // ellipsis keeps a long label on one cut-off line.
    label?.takeIf(String::isNotBlank)?.let { text ->
        Box(
            modifier = if (hasSteps) Modifier.height(44.dp) else Modifier,
            contentAlignment = alignment
        ) {
            Text(
                text = text,
                modifier = padding,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
