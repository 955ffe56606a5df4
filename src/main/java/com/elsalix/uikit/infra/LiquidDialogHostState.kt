package com.elsalix.uikit.infra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.staticCompositionLocalOf
import java.util.concurrent.atomic.AtomicLong

/**
 * The dialog host of the enclosing LiquidScreen; null outside a screen.
 */
val LocalLiquidDialogHostState = staticCompositionLocalOf<LiquidDialogHostState?> { null }

/**
 * True while the enclosing screen's host holds a visible entry.
 */
val LocalHasActiveDialog = compositionLocalOf { false }

private val lastLiquidDialogHostEntryId = AtomicLong()

/**
 * A new id on every call, unique across all hosts of the process.
 */
fun nextLiquidDialogHostEntryId(): Long = lastLiquidDialogHostEntryId.incrementAndGet()

class LiquidDialogHostState {
    private val mutableEntries = mutableStateListOf<LiquidDialogHostEntry>()

    val entries: List<LiquidDialogHostEntry>
        get() = mutableEntries

    /**
     * Hidden entries stay listed until remove, but do not count here.
     */
    val hasActiveDialog: Boolean
        get() = mutableEntries.any { it.visible }

    /**
     * One entry per id: an existing entry is updated in place, keeping its order; a new id is
     * appended.
     */
    internal fun upsert(id: Long, visible: Boolean, content: @Composable (() -> Unit)) {
        val entry = mutableEntries.find { it.id == id }
        if (entry != null) {
            entry.content = content
            entry.visible = visible
        } else {
            mutableEntries.add(LiquidDialogHostEntry(id, visible, content))
        }
    }

    internal fun remove(id: Long) {
        mutableEntries.removeAll { it.id == id }
    }
}
