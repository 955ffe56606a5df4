/*
 * Renders a declarative settings page spec as Compose UI. The public composable walks the
 * sections, each section picks a grouped-card or card-list layout, and each row spec variant
 * becomes a SettingCardItem or plain text. User input flows back up as SettingsRowAction values
 * through one onAction callback. The only state is the id of the expanded slider, held at page
 * level and passed to every row, so opening one slider closes any other. Background taps and
 * non-slider actions clear it.
 */
package com.elsalix.uikit.infra.component.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elsalix.uikit.infra.component.SettingsGroupCard
import com.elsalix.uikit.infra.component.SettingsItemDivider
import com.elsalix.uikit.infra.component.SettingsListPageContent
import com.elsalix.uikit.infra.component.settings.item.SettingCardItem
import com.elsalix.uikit.infra.component.settings.item.SettingExpandableSlot
import com.elsalix.uikit.infra.component.settings.item.SettingLeadingSlot
import com.elsalix.uikit.infra.component.settings.item.SettingTrailingSlot

/**
 * Emits contentBeforeSections, then every section in spec order, then contentAfterSections inside
 * SettingsListPageContent. The caller's onAction receives every row action, after the collapse
 * check below.
 */
@Composable
fun SettingsSpecPageContent(
    spec: SettingsPageSpec,
    modifier: Modifier = Modifier,
    contentBottomPadding: Dp? = null,
    contentBeforeSections: @Composable ColumnScope.() -> Unit = {},
    contentAfterSections: @Composable ColumnScope.() -> Unit = {},
    onAction: (SettingsRowAction) -> Unit,
) {
    // The starting value is the first Slider row with initiallyExpanded set, searched section by
    // section and then row by row, or null if there is none. rememberSaveable keeps the id across
    // configuration changes. It has no keys, so this initializer runs only on first composition
    // and a later spec is not searched again.
    var expandedSliderId by rememberSaveable {
        mutableStateOf(
            spec.sections.asSequence()
                .flatMap { it.rows.asSequence() }
                .filterIsInstance<SettingsRowSpec.Slider>()
                .firstOrNull { it.initiallyExpanded }
                ?.id
        )
    }

    // A tap on the page background clears the expanded id, which collapses any open slider.
    SettingsListPageContent(
        description = spec.description,
        modifier = modifier,
        contentBottomPadding = contentBottomPadding,
        onBackgroundTap = { expandedSliderId = null },
    ) {
        contentBeforeSections()
        // Every section gets the same expanded id and the same setter. Expanding a slider in one
        // section therefore collapses a slider open in another.
        spec.sections.forEach { section ->
            SettingsSectionContent(
                section = section,
                expandedSliderId = expandedSliderId,
                onExpandedSliderChange = { expandedSliderId = it },
                onAction = { action ->
                    // Any action other than a slider change collapses the expanded slider
                    if (
                        action !is SettingsRowAction.SliderChanged &&
                        action !is SettingsRowAction.SliderCommit
                    ) {
                        expandedSliderId = null
                    }
                    onAction(action)
                },
            )
        }
        contentAfterSections()
    }
}

@Composable
private fun SettingsSectionContent(
    section: SettingsSectionSpec,
    expandedSliderId: String?,
    onExpandedSliderChange: (String?) -> Unit,
    onAction: (SettingsRowAction) -> Unit,
) {
    // Empty sections render nothing, not even their title, so no empty card or lone header
    // appears.
    if (section.rows.isEmpty()) return

    when (section.layout) {
        SettingsSectionLayout.GroupedCard -> {
            SettingsGroupCard(title = section.title) {
                section.rows.forEachIndexed { index, row ->
                    SettingsRowItem(
                        row = row,
                        isCardList = false,
                        expandedSliderId = expandedSliderId,
                        onExpandedSliderChange = onExpandedSliderChange,
                        onAction = onAction,
                    )
                    // Dividers go only between rows. With three rows, indices 0 and 1 get a
                    // divider and index 2, the lastIndex, does not.
                    if (index != section.rows.lastIndex) {
                        SettingsItemDivider()
                    }
                }
            }
        }

        SettingsSectionLayout.CardList -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title and its 8dp gap are skipped when the title is null, empty or only
                // whitespace. The GroupedCard branch instead passes the title to SettingsGroupCard
                // unchecked.
                if (!section.title.isNullOrBlank()) {
                    Text(
                        text = section.title,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.80f),
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // Each row is its own card, spaced 12dp apart. Rows are therefore built with
                // isCardList true and get no dividers.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    section.rows.forEach { row ->
                        SettingsRowItem(
                            row = row,
                            isCardList = true,
                            expandedSliderId = expandedSliderId,
                            onExpandedSliderChange = onExpandedSliderChange,
                            onAction = onAction,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps one row spec to its composable. isCardList is forwarded as isStandaloneCard, and every
 * clickable variant reports its action with row.id.
 */
@Composable
private fun SettingsRowItem(
    row: SettingsRowSpec,
    isCardList: Boolean,
    expandedSliderId: String?,
    onExpandedSliderChange: (String?) -> Unit,
    onAction: (SettingsRowAction) -> Unit,
) {
    when (row) {
        is SettingsRowSpec.Navigation -> {
            // If currentState is set, it shows as preview text with a chevron, otherwise only a
            // chevron appears. A click emits Navigate.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                leadingSlot = row.leadingIcon?.toSettingLeadingSlot() ?: SettingLeadingSlot.None,
                trailingSlot = row.currentState?.let { current ->
                    SettingTrailingSlot.Preview(text = current, showChevron = true)
                } ?: SettingTrailingSlot.Chevron(),
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = { onAction(SettingsRowAction.Navigate(row.id)) },
            )
        }

        is SettingsRowSpec.Toggle -> {
            // A click anywhere on the row emits ToggleChanged with the inverse of row.checked. The
            // Toggle slot gets no onCheckedChange here. The switch shows the new state only once
            // the caller updates the spec.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                trailingSlot = SettingTrailingSlot.Toggle(checked = row.checked),
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = { onAction(SettingsRowAction.ToggleChanged(row.id, !row.checked)) },
            )
        }

        is SettingsRowSpec.ToggleNavigation -> {
            // Input is split two ways. The switch emits ToggleChanged with the value it reports,
            // while a click on the rest of the row emits Navigate for the same id.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                leadingSlot = row.leadingIcon?.toSettingLeadingSlot() ?: SettingLeadingSlot.None,
                trailingSlot = SettingTrailingSlot.Toggle(
                    checked = row.checked,
                    onCheckedChange = { checked -> onAction(SettingsRowAction.ToggleChanged(row.id, checked)) },
                ),
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = { onAction(SettingsRowAction.Navigate(row.id)) },
            )
        }

        is SettingsRowSpec.Value -> {
            // The row is read-only because onClick is null. currentState shows without a chevron,
            // and nothing trails the row when currentState is null.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                leadingSlot = row.leadingIcon?.toSettingLeadingSlot() ?: SettingLeadingSlot.None,
                trailingSlot = row.currentState?.let { current ->
                    SettingTrailingSlot.Preview(text = current, showChevron = false)
                } ?: SettingTrailingSlot.None,
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = null,
            )
        }

        is SettingsRowSpec.Action -> {
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = { onAction(SettingsRowAction.Click(row.id)) },
            )
        }

        is SettingsRowSpec.Destructive -> {
            // Destructive emits the same Click action as Action, so the caller can tell the two
            // apart only by id.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                enabled = row.enabled,
                isStandaloneCard = isCardList,
                onClick = { onAction(SettingsRowAction.Click(row.id)) },
            )
        }

        is SettingsRowSpec.Message -> {
            // The row is plain text, not a card, so isCardList and the expanded state are unused.
            // The padding comes from the spec.
            Text(
                text = row.title,
                modifier = Modifier.padding(
                    horizontal = row.horizontalPadding,
                    vertical = row.verticalPadding,
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        is SettingsRowSpec.Slider -> {
            // The expanded flag is derived from the page-level id, not stored per row.
            val expanded = expandedSliderId == row.id
            // With no valueLabel, the preview shows the value's position in its range as a
            // truncated percentage. For example, value 0.25 in 0f..0.5f gives 0.25 / 0.5 * 100 =
            // 50%, and value 4 in 1f..5f gives 3 / 4 * 100 = 75%. onExpandedChange maps expand to
            // this row's id and collapse to null, which replaces whichever slider was open.
            SettingCardItem(
                title = row.title,
                summary = row.summary,
                trailingSlot = SettingTrailingSlot.Preview(
                    text = row.valueLabel ?: "${((row.value - row.valueRange.start) / (row.valueRange.endInclusive - row.valueRange.start) * 100f).toInt()}%",
                    showChevron = true,
                ),
                expandableSlot = SettingExpandableSlot.Slider(
                    value = row.value,
                    valueRange = row.valueRange,
                    steps = row.steps,
                    startLabel = row.startLabel,
                    endLabel = row.endLabel,
                    enabled = row.enabled,
                    onValueChange = { value ->
                        onAction(SettingsRowAction.SliderChanged(row.id, value))
                    },
                    onValueCommit = { value ->
                        onAction(SettingsRowAction.SliderCommit(row.id, value))
                    },
                ),
                isExpanded = expanded,
                onExpandedChange = { shouldExpand ->
                    onExpandedSliderChange(if (shouldExpand) row.id else null)
                },
                enabled = row.enabled,
                isStandaloneCard = isCardList,
            )
        }
    }
}

@Composable
private fun SettingsRowLeadingIcon.toSettingLeadingSlot(): SettingLeadingSlot {
    return when (this) {
        is SettingsRowLeadingIcon.Vector -> SettingLeadingSlot.CircularIcon(imageVector = imageVector)
        is SettingsRowLeadingIcon.PainterResource -> SettingLeadingSlot.CircularIcon(
            painter = painterResource(id = drawableResId),
        )
    }
}
