/*
 * Checks a form scaffold in two stages. First its description shows and each of its two buttons
 * fires once. Then an IME inset of half the view height is applied, and a text field added at the
 * foot of a tall column must end fully above the keyboard. The field appears only after the insets
 * are applied, by flipping showField, so the scaffold has to react to the field taking focus
 * rather than to the first layout.
 */
package com.elsalix.uikit.infra.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsDetailFormScaffoldTest {

    @Test
    fun buttonsFireAndTheFocusedFieldIsLiftedAboveTheKeyboard() {
        var saved = 0
        var reset = 0
        var showField by mutableStateOf(false)
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            SettingsDetailFormScaffold(
                actionText = "Save",
                onActionClick = { saved++ },
                description = "About this form",
                secondaryActionText = "Reset",
                onSecondaryActionClick = { reset++ },
            ) {
                // The 900 dp spacer pushes the field below the visible area, so it can only pass
                // if the scaffold scrolls it up.
                Spacer(Modifier.height(900.dp))
                if (showField) SettingExpandableTextItem("Proxy", "", {}, placeholder = "url", initiallyExpanded = true)
            }
        }
        assertTrue(host.shows("About this form"))
        host.click("Save")
        host.click("Reset")
        // Comparing the two counters as a pair checks both of them in one assertion.
        assertEquals(1 to 1, saved to reset)

        // The keyboard height is half the view height, in pixels.
        val imeHeight = host.view.height / 2
        // The insets go straight to the host view with the IME marked visible, so the scaffold
        // sees a keyboard of that height.
        ViewCompat.dispatchApplyWindowInsets(
            host.view,
            WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, imeHeight))
                .setVisible(WindowInsetsCompat.Type.ime(), true)
                .build(),
        )
        host.idle()
        // An expanded field takes focus, and then asks the scaffold to keep it clear.
        showField = true
        // 3000 ms in 16 ms frames, each of which requests a layout, gives the lift time to settle.
        host.idleWithLayout(3000)
        // The whole field shows, with the scaffold's 12dp margin above the keyboard's top edge.
        val field = host.editableNode().boundsInRoot
        val margin = 12 * host.view.resources.displayMetrics.density
        // The 0.5 px slack absorbs rounding. For example, on a 2000 px view with a 1000 px IME and
        // density 2, the field's bottom plus 24 must stay at or below 1000.5.
        assertTrue(field.toString(), field.top >= 0f && field.bottom + margin <= host.view.height - imeHeight + 0.5f)
    }
}
