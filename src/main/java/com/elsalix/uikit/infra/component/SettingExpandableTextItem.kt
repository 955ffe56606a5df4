/*
 * Renders an expandable settings card whose expanded area holds a text field, which is either a
 * secret field with a visibility toggle or an outlined field that can grow over several lines,
 * optionally placed beside a caller-supplied control. The public composable decides whether the
 * card is expanded, using the caller's `expanded` value when it is given and otherwise a saved
 * internal value. It also requests focus whenever the card is expanded and enabled, and hands
 * shared focus and bounds state to the private field composable. The field writes its focus and
 * root-relative bounds into that state, and an effect turns those into request, setActiveBounds
 * and release calls on the keyboard avoidance object, when one is provided.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import com.elsalix.uikit.infra.component.settings.item.SettingCardItem
import com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot
import com.elsalix.uikit.textfield.ZafiroOutlinedTextField
import com.elsalix.uikit.textfield.ZafiroSecretTextField

/**
 * 可展开 setting item（文本，适配多行），展开后可编辑内容
 * 直接使用 [com.elsalix.uikit.textfield.ZafiroOutlinedTextField] 或 [ZafiroSecretTextField]
 *
 * - 支持密钥/普通文本两种模式（maxLines=1 时走单行；>1 时走多行）
 */
@Composable
fun SettingExpandableTextItem(
    title: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
    initiallyExpanded: Boolean = false,
    /** 为 null 时内部自维护展开状态；非 null 时由外部维护 */
    expanded: Boolean? = null,
    minLines: Int = 4,
    maxLines: Int = 10,
    /** 密钥显隐；是否走 secret 模式由 onToggleSecretVisibility 与两个 contentDescription 共同决定 */
    secretVisible: Boolean = false,
    onToggleSecretVisibility: (() -> Unit)? = null,
    toggleSecretVisibleContentDescription: String? = null,
    toggleSecretHiddenContentDescription: String? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    /**
     * 展开后与 [ZafiroOutlinedTextField] / [ZafiroSecretTextField] 同一行、由调用方提供的控件（如发送按钮）。
     * null 时仅显示输入框。
     */
    fieldTrailingContent: (@Composable () -> Unit)? = null,
) {
    // rememberSaveable keeps the internal expansion across configuration changes, and
    // initiallyExpanded is only read when this state is first created, so later changes to it have
    // no effect.
    val internalExpanded = rememberSaveable { mutableStateOf(initiallyExpanded) }
    val isExpanded = expanded ?: internalExpanded.value
    // One requester serves both field variants, because it is attached inside
    // SettingExpandableFieldContent whichever field is shown.
    val focusRequester = remember { FocusRequester() }

    // Keyed on both values, so focus is requested again each time the card opens or becomes
    // enabled while open; collapsing does not clear focus here.
    LaunchedEffect(isExpanded, enabled) {
        if (isExpanded && enabled) {
            focusRequester.requestFocus()
        }
    }

    // All three must be non-null; if any one is missing, the outlined field is used and the toggle
    // callback is ignored, which also keeps the requireNotNull calls in the secret branch from
    // failing.
    val usesSecretField: Boolean = onToggleSecretVisibility != null &&
            toggleSecretVisibleContentDescription != null &&
            toggleSecretHiddenContentDescription != null

    val singleLine = maxLines == 1
    // With the default maxLines of 10 the field gets a minimum height of 136dp; only maxLines = 1
    // switches to single-line mode with 52dp.
    val fieldMinHeight: Dp = if (singleLine) 52.dp else 136.dp

    // 展开状态下若输入框获得焦点，把输入框区域作为 active 键盘避让区域，
    // 让上游自动把它避让到键盘上方。
    val keyboardAvoidance = LocalSettingsFormKeyboardAvoidance.current
    // A fresh identity object, stable across recompositions, that tells the avoidance object which
    // request belongs to this item, so that release only drops this item's request.
    val avoidanceKey = remember { Any() }
    // Both states are written by the field's modifiers and read as effect keys below, so each
    // focus or layout change restarts the effect.
    val fieldBounds = remember { mutableStateOf<Rect?>(null) }
    val fieldFocused = remember { mutableStateOf(false) }
    // While the field is focused, every new bounds value restarts the effect, which calls request
    // again and then passes the updated rectangle.
    LaunchedEffect(keyboardAvoidance, isExpanded, fieldFocused.value, fieldBounds.value) {
        // Without a provided avoidance object, this item does no keyboard handling at all.
        val avoidance = keyboardAvoidance ?: return@LaunchedEffect
        if (isExpanded && fieldFocused.value) {
            avoidance.request(avoidanceKey)
            // Before the first layout pass the bounds are still null, so only the request is made;
            // the rectangle follows once onGloballyPositioned fills it in and the effect restarts.
            fieldBounds.value?.let { avoidance.setActiveBounds(it) }
        } else {
            // Runs on collapse or blur, and also on the first pass before any request was made.
            avoidance.release(avoidanceKey)
        }
    }
    // Leaving composition cancels the effect above without its release, so it is released here.
    DisposableEffect(keyboardAvoidance) { onDispose { keyboardAvoidance?.release(avoidanceKey) } }

    // The card owns the chevron and the tap to toggle; it reports new states through the
    // onExpandedChange lambda below.
    SettingCardItem(
        title = title,
        modifier = modifier,
        summary = description,
        trailingSlot = SettingTrailingSlot.Chevron(),
        expandableSlot = SettingExpandableSlot.Custom {
            val trailing = fieldTrailingContent
            if (trailing != null) {
                // The field takes weight(1f), so the trailing control keeps its own width and the
                // field fills what is left, with 8dp between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The modifier is built here because weight is only available in RowScope,
                    // which is why the field composable takes fieldModifier instead of making its
                    // own.
                    SettingExpandableFieldContent(
                        usesSecretField = usesSecretField,
                        onToggleSecretVisibility = onToggleSecretVisibility,
                        toggleSecretVisibleContentDescription = toggleSecretVisibleContentDescription,
                        toggleSecretHiddenContentDescription = toggleSecretHiddenContentDescription,
                        fieldMinHeight = fieldMinHeight,
                        focusRequester = focusRequester,
                        value = value,
                        onValueChange = onValueChange,
                        placeholder = placeholder,
                        secretVisible = secretVisible,
                        enabled = enabled,
                        singleLine = singleLine,
                        minLines = minLines,
                        maxLines = maxLines,
                        fieldFocused = fieldFocused,
                        fieldBounds = fieldBounds,
                        fieldModifier = Modifier.weight(1f),
                    )
                    // Emitted after the field, so it sits at the row's end.
                    trailing()
                }
            } else {
                // Without a trailing control, the field spans the full width of the expanded area.
                SettingExpandableFieldContent(
                    usesSecretField = usesSecretField,
                    onToggleSecretVisibility = onToggleSecretVisibility,
                    toggleSecretVisibleContentDescription = toggleSecretVisibleContentDescription,
                    toggleSecretHiddenContentDescription = toggleSecretHiddenContentDescription,
                    fieldMinHeight = fieldMinHeight,
                    focusRequester = focusRequester,
                    value = value,
                    onValueChange = onValueChange,
                    placeholder = placeholder,
                    secretVisible = secretVisible,
                    enabled = enabled,
                    singleLine = singleLine,
                    minLines = minLines,
                    maxLines = maxLines,
                    fieldFocused = fieldFocused,
                    fieldBounds = fieldBounds,
                    fieldModifier = Modifier.fillMaxWidth(),
                )
            }
        },
        isExpanded = isExpanded,
        onExpandedChange = { newVal ->
            if (expanded == null) {
                // Only the uncontrolled mode stores the change; in controlled mode the card stays
                // as it is until the caller passes a new expanded value.
                internalExpanded.value = newVal
            }
            onExpandedChange?.invoke(newVal)
        },
        enabled = enabled
    )
}

/**
 * Chooses the secret or the outlined field and gives both the same modifier chain: minimum height,
 * focus reporting into fieldFocused, root bounds into fieldBounds, and then the shared focus
 * requester.
 */
@Composable
private fun SettingExpandableFieldContent(
    usesSecretField: Boolean,
    onToggleSecretVisibility: (() -> Unit)?,
    toggleSecretVisibleContentDescription: String?,
    toggleSecretHiddenContentDescription: String?,
    fieldMinHeight: Dp,
    focusRequester: FocusRequester,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    secretVisible: Boolean,
    enabled: Boolean,
    singleLine: Boolean,
    minLines: Int,
    maxLines: Int,
    fieldFocused: androidx.compose.runtime.MutableState<Boolean>,
    fieldBounds: androidx.compose.runtime.MutableState<Rect?>,
    fieldModifier: Modifier,
) {
    // The caller only passes true when all three secret arguments are non-null; passing true with
    // any of them null would make requireNotNull throw IllegalArgumentException.
    if (usesSecretField) {
        ZafiroSecretTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder,
            visible = secretVisible,
            onToggleVisibility = requireNotNull(onToggleSecretVisibility),
            toggleVisibleContentDescription = requireNotNull(toggleSecretVisibleContentDescription),
            toggleHiddenContentDescription = requireNotNull(toggleSecretHiddenContentDescription),
            modifier = fieldModifier
                .heightIn(min = fieldMinHeight)
                .onFocusChanged { fieldFocused.value = it.isFocused }
                .onGloballyPositioned { coords ->
                    fieldBounds.value = if (coords.isAttached) {
                        // Bounds are in root pixels: a field at (16, 400) sized 328×136 gives left
                        // 16, top 400, right 344, bottom 536; a detached node gives null, so no
                        // stale rectangle is kept.
                        Rect(coords.positionInRoot(), coords.size.toSize())
                    } else null
                }
                .focusRequester(focusRequester),
            enabled = enabled,
            singleLine = singleLine,
        )
    } else {
        // Only this variant receives minLines, maxLines and expandable; the secret field gets
        // singleLine alone, so its line limits come from its own defaults.
        ZafiroOutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = fieldModifier
                .heightIn(min = fieldMinHeight)
                .onFocusChanged { fieldFocused.value = it.isFocused }
                .onGloballyPositioned { coords ->
                    fieldBounds.value = if (coords.isAttached) {
                        // Same root-pixel rectangle as in the secret branch, so the avoidance
                        // object receives the same kind of coordinates whichever field is shown.
                        Rect(coords.positionInRoot(), coords.size.toSize())
                    } else null
                }
                .focusRequester(focusRequester),
            placeholder = placeholder,
            enabled = enabled,
            singleLine = singleLine,
            minLines = minLines,
            maxLines = maxLines,
            expandable = true
        )
    }
}
