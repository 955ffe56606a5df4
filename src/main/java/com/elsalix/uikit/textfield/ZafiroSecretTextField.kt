/*
 * Renders a secret-entry text field whose masking is controlled by the caller. The `visible` flag
 * chooses both the visual transformation and the trailing toggle's icon and description. The
 * toggle only reports clicks through `onToggleVisibility`, so the caller must flip `visible` for
 * anything to change.
 */
package com.elsalix.uikit.textfield

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun ZafiroSecretTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    visible: Boolean,
    onToggleVisibility: () -> Unit,
    toggleVisibleContentDescription: String,
    toggleHiddenContentDescription: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    moveCursorToEndOnFocus: Boolean = false,
) {
    // When the text is shown, the button will hide it, so it takes the hidden description; when
    // the text is masked, it takes the visible one.
    val toggleContentDescription = if (visible) {
        toggleHiddenContentDescription
    } else {
        toggleVisibleContentDescription
    }
    // Masking only changes how the text is drawn; `value` and `onValueChange` still carry the real
    // characters.
    val visualTransformation = if (visible) {
        VisualTransformation.None
    } else {
        PasswordVisualTransformation()
    }

    ZafiroOutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = placeholder,
        enabled = enabled,
        singleLine = singleLine,
        moveCursorToEndOnFocus = moveCursorToEndOnFocus,
        visualTransformation = visualTransformation,
        trailingIcon = {
            SecretFieldVisibilityAction(
                visible = visible,
                onToggleVisibility = onToggleVisibility,
                contentDescription = toggleContentDescription,
                enabled = enabled
            )
        }
    )
}

/**
 * Declared on `RowScope`, so it can only be called where a row receiver is in scope, here the
 * trailing icon slot.
 */
@Composable
private fun RowScope.SecretFieldVisibilityAction(
    visible: Boolean,
    onToggleVisibility: () -> Unit,
    contentDescription: String,
    enabled: Boolean
) {
    IconButton(
        onClick = onToggleVisibility,
        modifier = Modifier.size(40.dp),
        enabled = enabled
    ) {
        // The icon shows the action a click performs: `VisibilityOff` while the text is shown,
        // `Visibility` while it is masked.
        Icon(
            imageVector = if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = contentDescription
        )
    }
}
