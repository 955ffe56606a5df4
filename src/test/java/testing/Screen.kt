package testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Reads and drives what a Compose activity shows, through its semantics tree (no compose test library here). */
class Screen(val activity: ComponentActivity) {

    val root: SemanticsNode
        get() = findRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode

    // Compose sends snapshot changes out from a loop on the first test's main looper, which
    // Robolectric replaces between tests: send them here, as Compose's test rules do.
    fun idle(millis: Long = 0) {
        Snapshot.sendApplyNotifications()
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nodes(node: SemanticsNode = root): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** Every text on screen, in tree order (texts, editable text, content descriptions). */
    fun texts(): List<String> = nodes().flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
    }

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
        if (parts.isEmpty()) null else "  ".repeat(depth(n)) + parts.joinToString(" ")
    }.joinToString("\n")

    private fun depth(n: SemanticsNode): Int = generateSequence(n.parent) { it.parent }.count()

    fun has(text: String): Boolean = texts().any { it == text }

    /** The node showing [text], or its nearest clickable ancestor when [clickable]. */
    fun node(text: String): SemanticsNode = nodes().firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    } ?: error("\"$text\" is not on screen: ${texts()}")

    fun click(text: String) {
        var n: SemanticsNode? = node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        checkNotNull(n) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    companion object {
        fun show(content: @Composable () -> Unit): Screen {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent { content() }
            return Screen(activity).also { it.idle() }
        }

        fun findRoot(v: View): ViewRootForTest? = when (v) {
            is ViewRootForTest -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRoot(v.getChildAt(it)) }
            else -> null
        }
    }
}
