/*
 * Checks the settings card row in four ways. Every leading, trailing and expandable slot type must
 * render its text or content description. Expandable slider and text items must expand and edit. A
 * tap must be routed in turn among onClick, expansion and a toggle, and a tap on a trailing action
 * must run only that action. Each test builds cards in a Material3 host around snapshot state or
 * counters, drives them with text clicks, raw taps at node centres or semantics actions, and then
 * reads the state back.
 */
package com.elsalix.uikit.infra.component.settings.item

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.button.nodeWithDescription
import com.elsalix.uikit.infra.component.SettingExpandableSliderItem
import com.elsalix.uikit.infra.component.SettingExpandableTextItem
import com.elsalix.uikit.infra.component.descriptions
import com.elsalix.uikit.infra.component.isClickable
import com.elsalix.uikit.infra.component.setSlider
import com.elsalix.uikit.infra.component.typeText
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingCardItemTest {

    @Test
    fun cardShowsEachSlot() {
        val icon = Icons.Default.Info
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            // The scrolling column lets the nine cards take their full height instead of being
            // squeezed into the view.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                SettingCardItem("A", leadingSlot = SettingLeadingSlot.PlainIcon(icon, "plain"),
                    trailingSlot = SettingTrailingSlot.Preview("Pv"))
                SettingCardItem("B", leadingSlot = SettingLeadingSlot.PlainPainter(rememberVectorPainter(icon), "painter"),
                    trailingSlot = SettingTrailingSlot.Toggle(true, contentDescription = "tog"))
                SettingCardItem("C", leadingSlot = SettingLeadingSlot.CircularIcon(imageVector = icon, contentDescription = "circle"),
                    trailingSlot = SettingTrailingSlot.Chevron(contentDescription = "chev"))
                SettingCardItem("D", leadingSlot = SettingLeadingSlot.Selector(true), trailingSlot = SettingTrailingSlot.ActionText("Act"))
                SettingCardItem("E", leadingSlot = SettingLeadingSlot.Custom { Text("lead") },
                    trailingSlot = SettingTrailingSlot.Custom { Text("trail") })
                SettingCardItem("F", leadingSlot = SettingLeadingSlot.Icon(icon, background = Color.Red, contentDescription = "icon"),
                    trailingSlot = SettingTrailingSlot.ValueText("V1", "V2"))
                SettingCardItem("G", trailingSlot = SettingTrailingSlot.Control { Text("ctl") }, isExpanded = true,
                    expandableSlot = SettingExpandableSlot.Slider(0.5f, 0f..1f, startLabel = "lo", endLabel = "hi", onValueChange = {}))
                SettingCardItem("H", expandableSlot = SettingExpandableSlot.Custom { Text("exp") }, isExpanded = true)
                SettingCardItem("I", expandableSlot = SettingExpandableSlot.Link("link") {}, isExpanded = true)
            }
        }
        // Text-bearing slots are checked through visible text.
        for (text in listOf("Pv", "Act", "lead", "trail", "V1", "V2", "ctl", "lo", "hi", "exp", "link")) {
            assertTrue(text, host.shows(text))
        }
        // Icon slots and the toggle are checked by their content descriptions, and containsAll
        // allows other descriptions to be present as well.
        assertTrue(host.descriptions().containsAll(listOf("plain", "painter", "circle", "chev", "tog", "icon")))
    }

    @Test
    fun expandableSliderAndTextItemsExpandAndEdit() {
        // The slider value, the last commit and the name are all read back after each action.
        var volume by mutableFloatStateOf(0.2f)
        var committed: Float? = null
        var name by mutableStateOf("old")
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            Column {
                SettingExpandableSliderItem("Volume", volume, { volume = it }, 0f..1f,
                    startLabel = "quiet", endLabel = "loud", onValueCommit = { committed = it })
                SettingExpandableTextItem("Name", name, { name = it }, placeholder = "Enter a name")
            }
        }
        // The value 0.2 shows as 20% while the row is collapsed, and the labels stay hidden.
        assertTrue(host.shows("20%"))
        assertFalse(host.shows("quiet"))
        // Clicking the title expands the row and reveals its labels.
        host.click("Volume")
        assertTrue(host.shows("quiet"))
        // SetProgress with 0.7 reaches both onValueChange and onValueCommit. The 0.001 tolerance
        // covers float error, and 70% shows because volume is fed back.
        host.setSlider(0.7f)
        assertEquals(0.7f, volume, 0.001f)
        assertEquals(0.7f, committed!!, 0.001f)
        assertTrue(host.shows("70%"))

        // Name is clicked first, and then the text is set through the first node that has a
        // SetText action.
        host.click("Name")
        host.typeText("new")
        assertEquals("new", name)
    }

    @Test
    fun cardTapGoesToOnClickThenExpandThenToggle() {
        var checked by mutableStateOf(false)
        var expanded by mutableStateOf(false)
        var clicks = 0
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            Column {
                // Without onClick the whole card flips the toggle.
                SettingCardItem("Wifi", trailingSlot = SettingTrailingSlot.Toggle(checked, onCheckedChange = { checked = it }))
                // Without onClick an expandable card expands.
                SettingCardItem("More", expandableSlot = SettingExpandableSlot.Custom { Text("inside") },
                    isExpanded = expanded, onExpandedChange = { expanded = it })
                // onClick wins over expanding.
                SettingCardItem("Open", expandableSlot = SettingExpandableSlot.Custom { Text("hidden") },
                    onExpandedChange = { expanded = it }, onClick = { clicks++ })
                SettingCardItem("Off", enabled = false, onClick = { clicks++ })
            }
        }
        // Wifi has no onClick, so clicking its title calls the toggle's onCheckedChange with true.
        host.click("Wifi")
        assertTrue(checked)
        // More has no onClick, so the click goes to onExpandedChange and shows its content.
        host.click("More")
        assertTrue(host.shows("inside"))
        // expanded is reset so the next check can show that Open did not expand.
        expanded = false
        // Open has an onClick, and it takes the tap instead of onExpandedChange: clicks becomes 1
        // and expanded stays false.
        host.click("Open")
        assertEquals(1, clicks)
        assertFalse(expanded)
        // The disabled card exposes no click action on its title or on any ancestor.
        assertFalse(host.isClickable("Off"))
    }

    @Test
    fun tapOnTrailingActionRunsOnlyTheAction() {
        var edits = 0
        var opens = 0
        var flips = 0
        val host = ComposeScreenHost(ThemeStyle.Material3) {
            Column {
                SettingCardItem("Profile", trailingSlot = SettingTrailingSlot.ActionText("Edit", onClick = { edits++ }),
                    onClick = { opens++ })
                SettingCardItem("Sync", trailingSlot = SettingTrailingSlot.Toggle(false, enabled = false,
                    onCheckedChange = { flips++ }, contentDescription = "sync"), onClick = { opens++ })
            }
        }
        // Raw taps at node centres go through hit testing, so they reach the trailing action's own
        // handler, unlike a semantics click.
        val action = host.nodeWithText("Edit").boundsInRoot.center
        host.tap(action.x, action.y)
        // Only Edit ran, and the card's onClick did not.
        assertEquals(1 to 0, edits to opens)
        val title = host.nodeWithText("Profile").boundsInRoot.center
        host.tap(title.x, title.y)
        assertEquals(1 to 1, edits to opens)
        // A disabled toggle is no action of its own: a tap beside it, in its touch area, never flips it.
        val toggle = host.nodeWithDescription("sync")!!.boundsInRoot
        // Only flips is asserted, so it does not matter whether the card's onClick takes this tap.
        host.tap(toggle.left - 4f, toggle.center.y)
        assertEquals(0, flips)
    }
}
