/*
 * Shows ZafiroSecretTextField inside a screen in the glass and Material styles. It draws the
 * window, types through the SetText semantics action, and checks that the field masks the text
 * until its toggle reveals it. The field's value and visibility live in remembered state that the
 * onValueChange and onToggleVisibility callbacks update, and typed copies each new value out for
 * the asserts.
 */
package com.elsalix.uikit.textfield

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.clickDescription
import com.elsalix.uikit.screen.ComposeScreenHost
import com.elsalix.uikit.screen.InScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics lets drawWindow render through the hardware renderer and PixelCopy, which
 * drawWindow needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZafiroSecretTextFieldTest {

    private fun ComposeScreenHost.field() =
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }

    /**
     * EditableText holds what the field displays, so this reads the bullets while the secret is
     * hidden.
     */
    private fun ComposeScreenHost.shownText() = field().config[SemanticsProperties.EditableText].text

    @Test
    fun theSecretFieldDrawsOnTheScreenAndHidesTheSecretUntilTheToggleShowsIt() {
        for (style in listOf(ThemeStyle.LiquidGlass, ThemeStyle.Material3)) {
            var typed = ""
            val host = ComposeScreenHost(style) {
                InScreen {
                    var text by remember { mutableStateOf("") }
                    var visible by remember { mutableStateOf(false) }
                    ZafiroSecretTextField(
                        value = text,
                        onValueChange = { text = it; typed = it },
                        placeholder = "Key",
                        visible = visible,
                        onToggleVisibility = { visible = !visible },
                        toggleVisibleContentDescription = "Show key",
                        toggleHiddenContentDescription = "Hide key",
                    )
                }
            }
            // Fails through its check if the window cannot be drawn, so the field must render over
            // the screen's backdrop before any typing.
            host.drawWindow()
            host.field().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("abc"))
            host.idle()
            assertEquals("$style", "abc", typed)
            assertEquals("$style", "\u2022\u2022\u2022", host.shownText())
            // The toggle's description is Show key while the text is hidden and Hide key while the
            // text shows.
            host.clickDescription("Show key")
            assertEquals("$style", "abc", host.shownText())
            host.clickDescription("Hide key")
            assertEquals("$style", "\u2022\u2022\u2022", host.shownText())
        }
    }
}
