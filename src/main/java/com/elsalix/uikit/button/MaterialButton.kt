/*
 * Provides filled and tonal Material buttons that share one press-squish helper and one content
 * layout. Each button remembers a single MutableInteractionSource and passes it to both the
 * Material button and the squish modifier, so the squish follows exactly the presses the button
 * sees. The squish applies only under Material3Expressive and only while the button is enabled; in
 * any other case the helper returns a bare Modifier. The shared content shows a spinner while
 * loading, and otherwise shows the optional leading icon, the label and the optional trailing
 * icon.
 */
package com.elsalix.uikit.button

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.LocalAppDarkTheme
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.motion.springSquish

/**
 * Material filled button. In Material3Expressive it squishes while pressed; while [isLoading] a
 * spinner stands in for the text and icons.
 */
@Composable
fun MaterialButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    height: Dp = 56.dp,
    isLoading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The same instance must reach both Button and the squish modifier. A separate source would
    // never receive this button's presses, so the squish would not run.
    val interactionSource = remember { MutableInteractionSource() }
    Button(
        onClick = onClick,
        modifier = modifier
            .then(materialButtonSquish(interactionSource, enabled))
            .height(height),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
        interactionSource = interactionSource,
    ) {
        // The label's colour comes from the content colour that Button provides to its content.
        // The contentColor argument passed here is only used for the spinner.
        MaterialButtonContent(text, contentColor, isLoading, leadingIcon, trailingIcon)
    }
}

/**
 * Material tonal button: the container takes [darkContainerColor] in dark mode and
 * [lightContainerColor] otherwise.
 */
@Composable
fun MaterialTonalButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    lightContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    darkContainerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    height: Dp = 56.dp,
    isLoading: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    FilledTonalButton(
        onClick = onClick,
        modifier = modifier
            .then(materialButtonSquish(interactionSource, enabled))
            .height(height),
        enabled = enabled,
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = if (LocalAppDarkTheme.current) darkContainerColor else lightContainerColor,
            contentColor = contentColor,
        ),
        interactionSource = interactionSource,
    ) {
        MaterialButtonContent(text, contentColor, isLoading, leadingIcon, trailingIcon)
    }
}

// Disabled buttons get no press motion, as in the other Material buttons of the kit.
@Composable
private fun materialButtonSquish(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
): Modifier = if (LocalThemeStyle.current == ThemeStyle.Material3Expressive && enabled) {
    Modifier.springSquish(interactionSource, 0.96f)
} else {
    Modifier
}

@Composable
private fun RowScope.MaterialButtonContent(
    text: String,
    contentColor: Color,
    isLoading: Boolean,
    leadingIcon: (@Composable () -> Unit)?,
    trailingIcon: (@Composable () -> Unit)?,
) {
    // While loading, neither icon nor the text is composed. The button keeps its onClick and
    // enabled state, so it can still be clicked.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = contentColor,
            strokeWidth = 2.dp,
        )
        return
    }
    // The 8 dp gap is added only next to an icon that is present, so a button with text only has
    // no stray space.
    if (leadingIcon != null) {
        leadingIcon()
        Spacer(Modifier.width(8.dp))
    }
    Text(text = text, style = MaterialTheme.typography.labelLarge)
    if (trailingIcon != null) {
        Spacer(Modifier.width(8.dp))
        trailingIcon()
    }
}
