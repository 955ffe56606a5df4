/*
 * Hosts the UI kit in an activity and shows it on one settings screen. onCreate reads the theme
 * style from the launching intent and composes KitExample inside BaseTheme with light, non-dynamic
 * colours. KitExample keeps all of its UI values in remembered Compose state. On every
 * recomposition it rebuilds the settings page spec from that state, and row actions, control
 * callbacks, menu picks and dialog buttons write back into the same state. The title bar's right
 * button opens a menu anchored to the bounds the screen reports, drawn as a LiquidPopover under
 * LiquidGlass and as a MaterialDropdownMenu under the other styles.
 */
package com.elsalix.uikit.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import com.elsalix.uikit.base.BaseTheme
import com.elsalix.uikit.base.LocalThemeStyle
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.ZafiroButton
import com.elsalix.uikit.button.ZafiroTonalButton
import com.elsalix.uikit.control.ZafiroSlider
import com.elsalix.uikit.control.ZafiroSwitch
import com.elsalix.uikit.dialog.MaterialDialog
import com.elsalix.uikit.infra.LiquidPopover
import com.elsalix.uikit.infra.component.settings.SettingsPageSpec
import com.elsalix.uikit.infra.component.settings.SettingsRowAction
import com.elsalix.uikit.infra.component.settings.SettingsRowSpec
import com.elsalix.uikit.infra.component.settings.SettingsSectionSpec
import com.elsalix.uikit.infra.component.settings.SettingsSpecPageContent
import com.elsalix.uikit.infra.nav.TitleBarScrollState
import com.elsalix.uikit.menu.MaterialDropdownMenu
import com.elsalix.uikit.menu.ZafiroMenuItem
import com.elsalix.uikit.screen.ZafiroScreen
import com.elsalix.uikit.screen.ZafiroScreenTitleText
import com.elsalix.uikit.screen.rememberZafiroScreenState
import com.elsalix.uikit.textfield.ZafiroSecretTextField

/** The UI kit hosted the way an app would: a screen with a settings page, its controls, a menu and a dialog. */
class KitExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to Material3. Any other value must match an enum name
        // exactly, because valueOf throws IllegalArgumentException otherwise.
        // "Material3Expressive" selects that style, while "material3" throws.
        val style = ThemeStyle.valueOf(intent.getStringExtra(EXTRA_STYLE) ?: ThemeStyle.Material3.name)
        setContent {
            // With both flags false, BaseTheme takes its lightColorScheme branch on every device
            // and API level.
            BaseTheme(darkTheme = false, dynamicColor = false, themeStyle = style) { KitExample() }
        }
    }

    /**
     * KitExampleRun puts the style name under EXTRA_STYLE, so both sides read the same key.
     */
    companion object {
        const val EXTRA_STYLE = "style"
    }
}

@Composable
fun KitExample() {
    var menuOpen by remember { mutableStateOf(false) }
    // Stays null until ZafiroScreen reports the right button's bounds, so the menu is first given
    // no anchor.
    var menuAnchor by remember { mutableStateOf<Rect?>(null) }
    var dialogOpen by remember { mutableStateOf(false) }
    var wifi by remember { mutableStateOf(true) }
    var sync by remember { mutableStateOf(false) }
    // The settings slider row and the standalone ZafiroSlider share this value, so moving either
    // one moves both.
    var volume by remember { mutableFloatStateOf(0.4f) }
    var secret by remember { mutableStateOf("hunter2") }
    var secretVisible by remember { mutableStateOf(false) }
    // Shown in the page description. Row actions set it to the action's toString(), and the menu
    // items set it to "Refresh" or "Help".
    var lastAction by remember { mutableStateOf("none") }

    val state = rememberZafiroScreenState(
        title = ZafiroScreenTitleText("Settings"),
        showLeftButton = false,
        onRightClick = { menuOpen = true },
    )
    // Rebuilt on each recomposition so the rows show the current wifi and volume. The label is
    // derived from volume: 0.4 gives (0.4 * 100).toInt() = 40, shown as "40 %", and 0.75 gives "75
    // %".
    val spec = SettingsPageSpec(
        description = "Last action: $lastAction",
        sections = listOf(
            SettingsSectionSpec(
                title = "Network",
                rows = listOf(
                    SettingsRowSpec.Toggle(id = "wifi", title = "Wi-Fi", summary = "Join known networks", checked = wifi),
                    SettingsRowSpec.Slider(
                        id = "volume", title = "Volume", summary = "Media volume", value = volume,
                        valueRange = 0f..1f, steps = 4, startLabel = "Quiet", endLabel = "Loud",
                        valueLabel = "${(volume * 100).toInt()} %", initiallyExpanded = true,
                    ),
                    SettingsRowSpec.Action(id = "about", title = "About", summary = "Version 1.0"),
                ),
            ),
        ),
    )
    // The bounds reported here feed menuAnchor, which both menu variants below take as
    // anchorBounds.
    ZafiroScreen(
        state = state,
        titleBarScroll = remember { TitleBarScrollState() },
        rightButton = { Icon(Icons.Rounded.MoreVert, contentDescription = "Menu") },
        onRightButtonBoundsChanged = { menuAnchor = it },
    ) {
        // Every action first updates lastAction. Only a ToggleChanged for "wifi" and a
        // SliderChanged for "volume" change other state. A tap on the "about" row, or an action
        // with any other id, only changes the description.
        SettingsSpecPageContent(
            spec = spec,
            onAction = { action ->
                lastAction = action.toString()
                when (action) {
                    is SettingsRowAction.ToggleChanged -> if (action.id == "wifi") wifi = action.checked
                    is SettingsRowAction.SliderChanged -> if (action.id == "volume") volume = action.value
                    else -> Unit
                }
            },
            contentAfterSections = {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Text("Sync over mobile data")
                    // This switch and the Reset button are the only places that change sync,
                    // because no settings row is built for it.
                    ZafiroSwitch(checked = sync, onCheckedChange = { sync = it })
                    ZafiroSlider(value = volume, onValueChange = { volume = it }, steps = 4)
                    // The icon flips secretVisible. KitExampleRun finds the icon by its "Show
                    // password" content description.
                    ZafiroSecretTextField(
                        value = secret, onValueChange = { secret = it }, placeholder = "Password",
                        visible = secretVisible, onToggleVisibility = { secretVisible = !secretVisible },
                        toggleVisibleContentDescription = "Show password",
                        toggleHiddenContentDescription = "Hide password",
                    )
                    Spacer(Modifier.height(12.dp))
                    ZafiroButton(text = "Open dialog", onClick = { dialogOpen = true })
                    // Restores wifi, sync and volume to their starting values, but leaves secret,
                    // secretVisible and lastAction as they are.
                    ZafiroTonalButton(text = "Reset", onClick = { wifi = true; sync = false; volume = 0.4f })
                }
            },
        )
        // The dialog is composed on every pass and is shown or hidden only through dialogOpen,
        // which both dismissal and the Close button set to false.
        MaterialDialog(
            visible = dialogOpen,
            onDismissRequest = { dialogOpen = false },
            title = { Text("Hello") },
            text = { Text("A dialog from the UI kit.") },
            actions = { ZafiroButton(text = "Close", onClick = { dialogOpen = false }) },
        )
        // BaseTheme provides this value from the style the activity read from its intent.
        if (LocalThemeStyle.current == ThemeStyle.LiquidGlass) {
            LiquidPopover(expanded = menuOpen, onDismissRequest = { menuOpen = false }, anchorBounds = menuAnchor) {
                // Each item records its title and then closes the menu in the same click.
                ZafiroMenuItem(title = "Refresh", onClick = { lastAction = "Refresh"; menuOpen = false })
                ZafiroMenuItem(title = "Help", onClick = { lastAction = "Help"; menuOpen = false })
            }
        } else {
            MaterialDropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }, anchorBounds = menuAnchor) {
                ZafiroMenuItem(title = "Refresh", onClick = { lastAction = "Refresh"; menuOpen = false })
                ZafiroMenuItem(title = "Help", onClick = { lastAction = "Help"; menuOpen = false })
            }
        }
    }
}
