/*
 * Renders one caller-owned text field in whichever theme style is current. It keeps a local
 * TextFieldValue so the selection survives between edits, and it rebuilds that value with the
 * cursor at the end whenever the caller's text differs. A focus listener watches for the field
 * gaining focus, and edits flow back through one change handler. LiquidGlass draws a
 * BasicTextField inside a glass decoration, and the Material styles draw an OutlinedTextField.
 */
package com.elsalix.uikit.textfield

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.emptyBackdrop
import com.kyant.backdrop.drawBackdrop
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.LiquidGlassPresets
import com.elsalix.uikit.infra.shape.G2FieldShape

/**
 * Text field that renders by the current theme style: a glass field in LiquidGlass, an
 * OutlinedTextField in the Material styles.
 *
 * The caller owns the text. With [moveCursorToEndOnFocus] the cursor jumps to the end whenever the
 * field gains focus; an [expandable] field animates its height as lines come and go.
 */
@Composable
fun ZafiroOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    moveCursorToEndOnFocus: Boolean = false,
    expandable: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable RowScope.() -> Unit)? = null,
) {
    // The selection is kept here; a text that changes from outside puts the cursor at its end.
    var fieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // The kept selection is used only while its text matches the caller's. For example, if the
    // kept value is "abc" with the cursor at 1 and the caller passes "abcd", the field shows
    // "abcd" with the cursor at 4. fieldValue itself stays stale until the next edit or focus.
    val shownValue = if (fieldValue.text == value) fieldValue else TextFieldValue(value, TextRange(value.length))
    // Holds the focus state seen last, so the listener can tell the moment focus is gained from
    // repeated focused callbacks.
    var focused by remember { mutableStateOf(false) }
    // Every change is stored, including cursor moves and selection. The caller hears only real
    // text changes, so moving the cursor never calls onValueChange.
    val onFieldValueChange = { next: TextFieldValue ->
        fieldValue = next
        if (next.text != value) onValueChange(next.text)
    }
    // The caller's modifier comes first, then the optional height animation, then the focus
    // listener. Both style branches get this same chain.
    val fieldModifier = modifier
        .then(if (expandable) Modifier.animateContentSize() else Modifier)
        .onFocusChanged { state ->
            if (state.isFocused && !focused && moveCursorToEndOnFocus) {
                // This runs only on the unfocused-to-focused step. It copies shownValue rather
                // than fieldValue, so text that came from outside is kept. For "hello" the
                // selection becomes 5..5.
                fieldValue = shownValue.copy(selection = TextRange(shownValue.text.length))
            }
            // This is set after the check, so the check above compares against the state from
            // before this callback.
            focused = state.isFocused
        }

    // fieldValue and focused are remembered above this switch, so text, selection and focus state
    // carry over when the style changes.
    when (LocalThemeStyle.current) {
        ThemeStyle.LiquidGlass -> LiquidTextField(
            value = shownValue,
            onValueChange = onFieldValueChange,
            modifier = fieldModifier,
            placeholder = placeholder,
            enabled = enabled,
            focused = focused,
            singleLine = singleLine,
            minLines = minLines,
            maxLines = maxLines,
            visualTransformation = visualTransformation,
            trailingIcon = trailingIcon,
        )

        // The placeholder is always passed, even when it is empty. The trailing icon is wrapped in
        // a Row because the slot expects a plain composable, while the caller's lambda needs a
        // RowScope.
        ThemeStyle.Material3, ThemeStyle.Material3Expressive -> OutlinedTextField(
            value = shownValue,
            onValueChange = onFieldValueChange,
            modifier = fieldModifier,
            enabled = enabled,
            placeholder = { Text(placeholder) },
            trailingIcon = trailingIcon?.let { icon ->
                { Row(verticalAlignment = Alignment.CenterVertically) { icon() } }
            },
            visualTransformation = visualTransformation,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            shape = G2FieldShape(16.dp),
        )
    }
}

/**
 * Draws a BasicTextField whose decoration box is a glass row. This function does not observe focus
 * itself: the outline follows the focused flag its caller passes in.
 */
@Composable
private fun LiquidTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier,
    placeholder: String,
    enabled: Boolean,
    focused: Boolean,
    singleLine: Boolean,
    minLines: Int,
    maxLines: Int,
    visualTransformation: VisualTransformation,
    trailingIcon: (@Composable RowScope.() -> Unit)?,
) {
    // The screen's backdrop records the content this field stands in, so the glass samples none.
    val backdrop = remember { emptyBackdrop() }
    val isDark = LocalAppDarkTheme.current
    val colorScheme = MaterialTheme.colorScheme
    val style = LiquidGlassPresets.TextField
    // The lens effect takes only corner-based shapes, so the glass uses plain rounded corners.
    val shape = RoundedCornerShape(16.dp)
    // This surface colour is painted over the glass effects through onDrawSurface.
    val surfaceColor = style.surfaceColor(isDark, colorScheme)
    // Disabled text uses onSurface at 38% alpha, and the placeholder keeps its own colour.
    val textColor = if (enabled) colorScheme.onSurface else colorScheme.onSurface.copy(alpha = 0.38f)

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        textStyle = LocalTextStyle.current.copy(color = textColor),
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(colorScheme.primary),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .drawBackdrop(
                        backdrop = backdrop,
                        shape = { shape },
                        effects = { style.applyEffects(this, isDark) },
                        highlight = { style.highlight(isDark) },
                        shadow = { style.shadow(isDark) },
                        onDrawSurface = { drawRect(surfaceColor) },
                    )
                    // The focused field is outlined in the primary colour, like the Material one.
                    .border(1.dp, if (focused) colorScheme.primary else Color.Transparent, shape)
                    .padding(start = 16.dp, end = if (trailingIcon != null) 4.dp else 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Box takes all the width the trailing icon leaves. It stacks the placeholder
                // and the editable text in the same place.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 16.dp),
                ) {
                    // The placeholder shows only while the real text is empty. It comes first in
                    // the Box, so the cursor and text draw over it.
                    if (value.text.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = LocalTextStyle.current,
                            color = colorScheme.onSurfaceVariant,
                        )
                    }
                    innerTextField()
                }
                // The icon sits after the text box. The row's end padding shrinks to 4dp when an
                // icon is present, so the icon sits close to the edge.
                trailingIcon?.invoke(this)
            }
        },
    )
}
