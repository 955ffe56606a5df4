/*
 * Checks that a settings page built from a declarative spec shows each kind of row and turns user
 * input into SettingsRowAction values. The host appends every action to a list, and the assertions
 * compare that list with the expected sequence. Slider rows show their labels only when expanded.
 * Opening one slider closes the other, and an action row's click closes it too. Input comes
 * through text clicks, the switch found by its toggle state, and the slider's SetProgress action.
 */
package com.elsalix.uikit.infra.component.settings

import androidx.compose.ui.state.ToggleableState
import com.elsalix.uikit.base.ThemeStyle
import com.elsalix.uikit.infra.component.clickSwitch
import com.elsalix.uikit.infra.component.isClickable
import com.elsalix.uikit.infra.component.setSlider
import com.elsalix.uikit.screen.ComposeScreenHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsSpecPageContentTest {

    /**
     * Every test uses the Material3 style, and actions are appended in the order the page reports
     * them.
     */
    private fun host(spec: SettingsPageSpec, actions: MutableList<SettingsRowAction>) =
        ComposeScreenHost(ThemeStyle.Material3) { SettingsSpecPageContent(spec, onAction = { actions += it }) }

    @Test
    fun eachKindOfRowShowsAndDoesItsJob() {
        val spec = SettingsPageSpec(
            description = "Page intro",
            sections = listOf(
                SettingsSectionSpec(
                    title = "General",
                    rows = listOf(
                        SettingsRowSpec.Navigation("nav", "Open", currentState = "On"),
                        SettingsRowSpec.Toggle("tg", "Wifi", checked = false),
                        SettingsRowSpec.ToggleNavigation("tn", "Sync", checked = true),
                        SettingsRowSpec.Value("Version", currentState = "1.0"),
                        SettingsRowSpec.Action("act", "Export"),
                        SettingsRowSpec.Destructive("del", "Erase"),
                        SettingsRowSpec.Message("Note text"),
                    ),
                ),
                SettingsSectionSpec(
                    title = "Look",
                    layout = SettingsSectionLayout.CardList,
                    rows = listOf(SettingsRowSpec.Slider("sl", "Size", value = 0.25f, startLabel = "S", endLabel = "L")),
                ),
            ),
        )
        val actions = mutableListOf<SettingsRowAction>()
        val host = host(spec, actions)
        // "25%" is how the Size slider's 0.25 value appears while its row is collapsed.
        for (text in listOf("Page intro", "General", "Look", "On", "1.0", "Note text", "25%")) {
            assertTrue(text, host.shows(text))
        }
        host.click("Open")
        host.click("Wifi")
        host.click("Sync")
        // The switch is found by its On state, and the expected list shows this click reaching
        // Sync's switch as ToggleChanged for tn with false.
        host.clickSwitch(ToggleableState.On)
        host.click("Export")
        host.click("Erase")
        // The Version value row has no click action on its text or on any ancestor.
        assertFalse(host.isClickable("Version"))
        assertFalse(host.shows("S"))
        // The start label shows only after a click on the title expands the slider row.
        host.click("Size")
        assertTrue(host.shows("S"))
        // One SetProgress call yields both a SliderChanged and a SliderCommit of 0.5.
        host.setSlider(0.5f)
        // distinct() drops repeats, so the comparison checks which actions came and in what first
        // order, not how many times each fired.
        assertEquals(
            listOf(
                SettingsRowAction.Navigate("nav"),
                SettingsRowAction.ToggleChanged("tg", true),
                SettingsRowAction.Navigate("tn"),
                SettingsRowAction.ToggleChanged("tn", false),
                SettingsRowAction.Click("act"),
                SettingsRowAction.Click("del"),
                SettingsRowAction.SliderChanged("sl", 0.5f),
                SettingsRowAction.SliderCommit("sl", 0.5f),
            ),
            actions.distinct(),
        )
    }

    @Test
    fun oneSliderIsOpenAtATimeAndOtherActionsCloseIt() {
        val spec = SettingsPageSpec(
            sections = listOf(
                SettingsSectionSpec(
                    rows = listOf(
                        SettingsRowSpec.Slider("a", "First", value = 0f, startLabel = "a-lo"),
                        SettingsRowSpec.Slider("b", "Second", value = 0f, startLabel = "b-lo", initiallyExpanded = true),
                        SettingsRowSpec.Action("x", "Export"),
                    ),
                ),
            ),
        )
        val actions = mutableListOf<SettingsRowAction>()
        val host = host(spec, actions)
        // initiallyExpanded opens Second at the start, while First stays closed.
        assertTrue(host.shows("b-lo"))
        assertFalse(host.shows("a-lo"))
        // Opening First closes Second.
        host.click("First")
        assertTrue(host.shows("a-lo"))
        assertFalse(host.shows("b-lo"))
        // The Export click closes the open slider and reports only its own Click, so expanding or
        // collapsing sliders adds nothing to the actions.
        host.click("Export")
        assertFalse(host.shows("a-lo"))
        assertEquals(listOf(SettingsRowAction.Click("x")), actions)
    }
}
