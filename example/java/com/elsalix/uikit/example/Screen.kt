package com.elsalix.uikit.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reads and drives what the example activity shows, through its semantics tree (no compose test library here). */
class Screen(val activity: ComponentActivity) {

    val root: SemanticsNode
        get() = findRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode

    /**
     * Lets [millis] pass frame by frame. Robolectric never draws, and Compose measures new nodes
     * (and composes dialog and menu content) only while drawing, so each frame measures here.
     */
    fun idle(millis: Long = 500) {
        repeat((millis / 16).toInt()) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            findRoot(activity.window.decorView)!!.measureAndLayoutForTest()
        }
    }

    fun nodes(node: SemanticsNode = root): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** One line a node that shows something: its texts, role, state, value, and whether it is enabled. */
    fun dump(): String = nodes().mapNotNull { n ->
        val c = n.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Role)?.toString(),
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { "\"${it.text}\"" },
            c.getOrNull(SemanticsProperties.EditableText)?.let { "field=\"$it\"" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ") { "[$it]" },
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { "state=$it" },
            c.getOrNull(SemanticsProperties.Selected)?.let { if (it) "selected" else null },
            c.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let { "value=${"%.2f".format(it.current)} of ${it.range}" },
            c.getOrNull(SemanticsProperties.Focused)?.let { if (it) "focused" else null },
            if (c.contains(SemanticsProperties.Disabled)) "disabled" else null,
        )
        if (parts.isEmpty()) null else "  ".repeat(generateSequence(n.parent) { it.parent }.count()) + parts.joinToString(" ")
    }.joinToString("\n")

    /** The node showing [text] (as text or content description). */
    fun node(text: String): SemanticsNode = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    } ?: error("\"$text\" is not on screen:\n${dump()}")

    fun click(text: String) {
        var n: SemanticsNode? = node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        checkNotNull(n) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    companion object {
        fun findRoot(v: View): ViewRootForTest? = when (v) {
            is ViewRootForTest -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRoot(v.getChildAt(it)) }
            else -> null
        }
    }
}
